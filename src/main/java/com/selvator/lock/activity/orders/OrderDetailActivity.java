/*
 * Shows an order's detail screen by setting its title and binding views grouped into recipient
 * info, lock product info and order info. onCreate does nothing beyond the title, so no code here
 * writes to any bound view.
 */
package com.selvator.lock.activity.orders;

import android.os.Bundle;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.widgets.ESImageView;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;

@SetContentView(R.layout.activity_orders_detail)
public class OrderDetailActivity extends Activity {
    //收货人信息
    @BindView(value = R.id.recvname)
    private ESTextView recvname;
    @BindView(value = R.id.recvphone)
    private ESTextView recvphone;
    @BindView(value = R.id.recvaddr)
    private ESTextView recvaddr;
    //锁控产品信息
    @BindView(value = R.id.pictureurl)
    private ESImageView pictureurl;
    @BindView(value = R.id.pctname)
    private ESTextView pctname;
    @BindView(value = R.id.pctcolour)
    private ESTextView pctcolour;
    @BindView(value = R.id.pitprice)
    private ESTextView pitprice;
    @BindView(value = R.id.buynums)
    private ESTextView buynums;
    @BindView(value = R.id.pcttotal)
    private ESTextView pcttotal;
    //订单信息
    @BindView(value = R.id.orderid)
    private ESTextView orderid;
    @BindView(value = R.id.orderstatus)
    private ESTextView orderstatus;
    @BindView(value = R.id.createtime)
    private ESTextView createtime;
    @BindView(value = R.id.sendtime)
    private ESTextView sendtime;
    @BindView(value = R.id.orderamt)
    private ESTextView orderamt;

    /**
     * The bound views keep whatever content the layout gives them, because nothing here sets their
     * text or image.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("订单详情");
    }
}
