/*
 * Gathers the recipient's details and an install area before the order is confirmed. Tapping the
 * area view loads the area table once and opens a bottom dialog. The dialog stores the chosen
 * province, city and district names in fields and shows them joined on that view. Tapping collect
 * runs validator(), then builds one DataCollection and passes it, with OrderConfirmActivity's
 * class name, to pushViewController. That collection holds collect("ForSave"), the recipient
 * fields, each area part under two keys, and the received parameters.
 */
package com.selvator.lock.activity.orders;

import android.os.Bundle;
import android.view.View;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextBoxIDCard;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.application.MainApplication;
import com.selvator.lock.widget.tabSelector.BottomDialog;
import com.selvator.lock.widget.tabSelector.SelectedListener;

import java.util.ArrayList;

@SetContentView(R.layout.activity_orders_fill)
public class OrderFillActivity extends Activity implements View.OnClickListener {

    @BindView(value = R.id.btnArea)
    private ESTextView btnArea;
    @BindView(value = R.id.myAddress)
    private ESTextBox myAddress;
    @BindView(value = R.id.sellername)
    private ESTextBox sellername;
    @BindView(value = R.id.sellermobile)
    private ESTextBox sellermobile;
    @BindView(value = R.id.btnCollect)
    private ESButton btnCollect;
    @BindView(value = R.id.sellercertid)
    private ESTextBoxIDCard myIdcard;

    /**
     * Created on the first area tap and reused on later ones.
     */
    private BottomDialog areaDialog;
    private DataTable areaTable;

    /**
     * Written by the dialog listener and read when the data is collected. They stay empty until an
     * area is chosen.
     */
    private String province = "";
    private String city = "";
    private String district = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("填写资料");
        // Only these two views are routed to onClick.
        btnArea.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnArea:
                try {
                    // Runs the same area query as the confirm screen, parentid 100000 and
                    // leveltype 1, and only while areaTable is still null.
                    if (areaTable == null) {
                        DataCollection dataCollection = new DataCollection();
                        dataCollection.add(new Data("parentid", "100000"));
                        dataCollection.add(new Data("leveltype", "1"));
                        areaTable = MainApplication.DB.executeTable("spAreaList", dataCollection);
                    }
                    if (areaDialog == null) {
                        areaDialog = new BottomDialog(this, 4, areaTable);
                        areaDialog.setOnSelectedListener(new SelectedListener() {
                            @Override
                            public void onSelected(ArrayList<DataCollection> selectedItems) {
                                // Only the first three selected levels are kept, as province, city
                                // and district. Extra levels are ignored; missing ones stay empty.
                                province = city = district = "";
                                int itemsize = selectedItems.size();
                                for (int i = 0; i < itemsize; i++) {
                                    if(i==0){
                                        province = selectedItems.get(i).get("name").getStringValue();
                                    }
                                    if(i==1){
                                        city = selectedItems.get(i).get("name").getStringValue();
                                    }
                                    if(i==2){
                                        district = selectedItems.get(i).get("name").getStringValue();
                                    }
                                }

                                // The names are joined with no separator. This text is reused
                                // below both as the area part of recvaddr and as installaddr.
                                btnArea.setText( province + city + district );
                                areaDialog.dismiss();
                            }
                        });
                    }
                    areaDialog.show();
                } catch (Exception e) {
                }
                break;
            case R.id.btnCollect:
                // Nothing is built or pushed unless validator() returns true.
                if (validator()) {
                    DataCollection params = new DataCollection();
                    params.addAll(collect("ForSave"));
                    // recvaddr joins the area text and the detail text, e.g.
                    // "GuangdongShenzhenNanshan" and "Room 3" give "GuangdongShenzhenNanshanRoom
                    // 3".
                    params.add(new Data("recvaddr",btnArea.getText().toString()+myAddress.getText().toString()));
                    params.add(new Data("recvname",sellername.getText().toString()));
                    params.add(new Data("recvphone",sellermobile.getText().toString()));
                    //订单参数：
                    params.add(new Data("province",province));
                    params.add(new Data("recvprovince",province));
                    params.add(new Data("city",city));
                    params.add(new Data("recvcity",city));
                    params.add(new Data("district",district));
                    params.add(new Data("recvdistrict",district));
                    // installaddr carries only the area text, without the detail address.
                    params.add(new Data("installaddr",btnArea.getText().toString()));
                    params.add(new Data("detailaddr",myAddress.getText().toString()));
                    params.add(new Data("recvdetailaddr",myAddress.getText().toString()));

                    // Parameters this screen received are appended last, after every key set
                    // above.
                    params.addAll(getReceiveDataParams());

                    pushViewController(OrderConfirmActivity.class.getName(), params,true);
                }
                break;
        }
    }
}
