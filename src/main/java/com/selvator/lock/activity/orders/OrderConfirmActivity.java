/*
 * Confirms an order by showing the product price and a buy quantity, keeping the line total in
 * step with that quantity, letting the user pick an install area and a payment-proof image, and
 * then submitting. init sets the starting total from the price text. Each plus or minus tap
 * re-reads quantity and price from the views and rewrites both total fields. onActivityResult
 * stores the picked image in filePath and hands the decoded bitmap to preview, and the area
 * dialog's listener fills the province, city and district views. Submitting needs a recipient
 * name, a phone and filePath. It then sends filePath with the received parameters plus
 * collect("ForSave") to WorkPostUtils.submitOrder.
 */
package com.selvator.lock.activity.orders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESActionSheet;
import com.raldato.widgets.ESImageView;
import com.raldato.widgets.ESTextBox;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.application.MainApplication;
import com.selvator.lock.utils.WorkPostUtils;
import com.selvator.lock.widget.actionpopup.ActionAddressPopup;
import com.selvator.lock.widget.tabSelector.BottomDialog;
import com.selvator.lock.widget.tabSelector.SelectedListener;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SetContentView(R.layout.activity_orders_confirm)
public class OrderConfirmActivity extends Activity implements View.OnClickListener, ESActionSheet.OnActionSheetClickListener {
    @BindView(value = R.id.installaddr)
    private ESTextView installaddr;
    @BindView(value = R.id.pictureurl)
    private ESImageView pictureurl;
    @BindView(value = R.id.pctname)
    private ESTextView pctname;
    @BindView(value = R.id.pctcolour)
    private ESTextView pctcolour;
    @BindView(value = R.id.pctprice)
    private ESTextView pctprice;
    @BindView(value = R.id.buynums)
    private ESTextView orderCpnum;
    @BindView(value = R.id.order_num_minus)
    private ImageView orderNumMinus;
    @BindView(value = R.id.order_num__add)
    private ImageView orderNumAdd;
    @BindView(value = R.id.order_cpmoney)
    private ESTextView orderCpmoney;
    @BindView(value = R.id.upload_image_view)
    private ImageView uploadImageView;
    @BindView(value = R.id.order_total)
    private ESTextView orderTotal;
    @BindView(value = R.id.btn_order_submit)
    private TextView btnOrderSubmit;
    @BindView(value = R.id.recvname)
    private ESTextBox recvName;
    @BindView(value = R.id.recvphone)
    private ESTextBox recvPhone;
    @BindView(value = R.id.recvaddr)
    private ESTextView recvaddr;
    @BindView(value = R.id.province)
    private ESTextView province;
    @BindView(value = R.id.city)
    private ESTextView city;
    @BindView(value = R.id.district)
    private ESTextView district;
    @BindView(value = R.id.detailaddr)
    private ESTextView detailaddr;

    /**
     * Built in onCreate and shown when the upload image view is tapped.
     */
    private ESActionSheet actionSheet;
    //图片路径
    private String filePath;
    //支付凭证图片参数
    private ImagePicker imagePicker;
    //图片选取请求码
    private static int IMAGE_PICKER = 123;
    private static int REQUEST_CODE_SELECT = 321;

    //地址选择器
    private BottomDialog areaDialog;
    /**
     * Filled on the first install-address tap and kept for later taps once it is non-null.
     */
    private DataTable areaTable;
    //详细地址信息
    private String provincestr = "";
    private String citystr = "";
    private String districtstr = "";
    //弹出确认地址
    private ActionAddressPopup addressPopup;

    //商品数量
    private int pctnum;
    //商品数量转的总价
    private float total;
    //购买数量转的总价-字符串变量
    private String totalStr;
    /**
     * Totals get at least one integer digit and exactly two decimals, e.g. 37.5 becomes "37.50"
     * and 0 becomes "0.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("确认订单");
        // The picker and the action sheet are made before init registers the click listeners, so
        // both exist before any tap reaches onClick.
        imagePicker = MainApplication.getImagePicker(false, true, 1, 80, 80, 1080, 1920);
        // Built with the first view from getViews() and this activity as its listener.
        actionSheet = MainApplication.getActionSheetPicker(this, getViews().get(0), this);
        init();
    }

    /**
     * The starting total is the price for a single item, whatever the quantity view shows. The
     * price text must parse as a float, or Float.parseFloat throws NumberFormatException.
     */
    private void init() {
        orderNumAdd.setOnClickListener(this);
        orderNumMinus.setOnClickListener(this);
        btnOrderSubmit.setOnClickListener(this);
        uploadImageView.setOnClickListener(this);
        installaddr.setOnClickListener(this);
        //设置总金额
        total = Float.parseFloat(pctprice.getText().toString());
        // The same formatted string goes to both the product money field and the order total, here
        // and after every quantity change.
        totalStr = decimalFormat.format(total);
        orderCpmoney.setText(totalStr);
        orderTotal.setText(totalStr);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Ids 0 and 1 open the image grid, the first with the camera extra
        // set. The quantity buttons recompute totals, the upload view opens the action sheet, the
        // install address opens the area dialog, and submit validates and posts.
        switch (view.getId()) {
            case 0:
                Intent intent = new Intent(this, ImageGridActivity.class);
                intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                // Both image routes use request code IMAGE_PICKER, which onActivityResult requires
                // before it reads the result.
                startActivityForResult(intent, IMAGE_PICKER);
                break;
            case 1:
                Intent intent1 = new Intent(OrderConfirmActivity.this, ImageGridActivity.class);
                startActivityForResult(intent1, IMAGE_PICKER);
                break;
            case R.id.order_num_minus:
                // Quantity is re-read from the view on each tap rather than kept between taps, so
                // the view text must always parse as an int.
                pctnum = Integer.parseInt(orderCpnum.getText().toString());
                // Quantity never drops below 1: at 1 or lower the view is reset to "1" and the
                // total to one unit price. Otherwise it goes down by one, e.g. price 12.5 and
                // quantity 3 give "2" and a total of 25.00.
                if (pctnum <= 1) {
                    orderCpnum.setText("1");
                    total = Float.parseFloat(pctprice.getText().toString()) * 1;
                } else {
                    // The subtraction runs before the string concatenation, so quantity 3 yields
                    // "2".
                    orderCpnum.setText(pctnum - 1 + "");
                    total = Float.parseFloat(pctprice.getText().toString()) * (pctnum - 1);
                }
                totalStr = decimalFormat.format(total);
                orderCpmoney.setText(totalStr);
                orderTotal.setText(totalStr);
                break;
            case R.id.order_num__add:
                pctnum = Integer.parseInt(orderCpnum.getText().toString());
                // There is no upper bound: price 12.5 and quantity 3 give "4" and 12.5 * 4 =
                // 50.00.
                orderCpnum.setText(pctnum + 1 + "");
                total = Float.parseFloat(pctprice.getText().toString()) * (pctnum + 1);
                totalStr = decimalFormat.format(total);
                orderCpmoney.setText(totalStr);
                orderTotal.setText(totalStr);
                break;
            case R.id.upload_image_view:
                actionSheet.show();
                break;
            case R.id.installaddr:
                try {
                    // The area query is sent with parentid 100000 and leveltype 1, and its table
                    // is cached in areaTable.
                    if (areaTable == null) {
                        DataCollection dataCollection = new DataCollection();
                        dataCollection.add(new Data("parentid", "100000"));
                        dataCollection.add(new Data("leveltype", "1"));
                        areaTable = MainApplication.DB.executeTable("spAreaList", dataCollection);
                    }
                    if (areaDialog == null) {
                        // The dialog is built once from 4 and the cached table, and its listener
                        // is attached only then, so later taps reuse both.
                        areaDialog = new BottomDialog(this, 4, areaTable);
                        areaDialog.setOnSelectedListener(new SelectedListener() {
                            @Override
                            public void onSelected(ArrayList<DataCollection> selectedItems) {
                                // Only the first three selections are used, as province, city and
                                // district. A shorter list leaves the missing parts empty.
                                provincestr = citystr = districtstr = "";
                                int itemsize = selectedItems.size();
                                for (int i = 0; i < itemsize; i++) {
                                  if(i==0){
                                     provincestr = selectedItems.get(i).get("name").getStringValue();
                                  }
                                    if(i==1){
                                         citystr = selectedItems.get(i).get("name").getStringValue();
                                    }
                                    if(i==2){
                                        districtstr = selectedItems.get(i).get("name").getStringValue();
                                    }
                                }
                               // The install address joins the names with no separator, so a
                               // selection with no district shows just province and city run
                               // together.
                               installaddr.setText(provincestr+citystr+ districtstr);
                                province.setText(provincestr);
                                city.setText(citystr);
                                district.setText(districtstr);
                                areaDialog.dismiss();
                            }
                        });
                    }
                    // Shown on every tap, including after an earlier selection.
                    areaDialog.show();
                } catch (Exception e) {
                }
            break;
            case R.id.btn_order_submit:
                // Name and phone are checked by length only, so any non-empty text passes.
                if (recvName.length() == 0||recvPhone.length() == 0){
                    ToastHelper.toastShow(this,"请填写收货人信息");
                    return;
                }
                // filePath is set only by a picked image in onActivityResult, so this check blocks
                // submission until an image has been chosen.
                if (filePath == null || filePath.length() == 0){
                    ToastHelper.toastShow(this,"请上传付款凭证");
                    return;
                }
                // Starts from the received parameters and appends the values from
                // collect("ForSave"). The image path is passed as a separate argument.
                DataCollection dataCollection = getReceiveDataParams();
                dataCollection.addAll(collect("ForSave"));
                WorkPostUtils.submitOrder(this,filePath,dataCollection);
                break;
        }

    }
    //处理图片选取结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照返回或图片选中
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == IMAGE_PICKER) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null) {
                // Only the first picked image is used.
                ImageItem imageItem = images.get(0);
                // filePath is stored before decoding, so if BitmapFactory.decodeFile returns null
                // the path still counts for submit while preview shows nothing.
                filePath = imageItem.path;
                Bitmap bmp = BitmapFactory.decodeFile(imageItem.path);
                preview(bmp);
            }
        }
    }

    //显示选取图片
    private void preview(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        //调整图片大小、屏幕宽度(屏幕总宽度-26dp)
        int imgWidthPx = getResources().getDisplayMetrics().widthPixels - dip2px(OrderConfirmActivity.this, 26);
        // The height keeps the bitmap's aspect ratio using integer division: a 2000x1500 bitmap at
        // width 1002 gives 1002*1500/2000 = 751, with 751.5 truncated.
        int imgHeightPx = (imgWidthPx * bmp.getHeight() / bmp.getWidth());

        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(uploadImageView.getLayoutParams());
        int dpSide = dip2px(OrderConfirmActivity.this, 13);
        int dpVertical = dip2px(OrderConfirmActivity.this, 16);
        marginLayoutParams.setMargins(dpSide, dpVertical, dpSide, dpVertical);
        // The margins carry over into LinearLayout params, a type that assumes the parent of
        // uploadImageView is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginLayoutParams);
        layoutParams.width = imgWidthPx;
        layoutParams.height = imgHeightPx;

        uploadImageView.setLayoutParams(layoutParams);
        uploadImageView.setImageBitmap(bmp);
    }
}
