/*
 * Builds a flat list of cities from the area table through the stored procedure spAreaList: one
 * query for the provinces under parent 100000 at level 1, then one query per province for its
 * level-2 children. The cities table and the names list are filled in the same loop, so one list
 * position indexes both, and onItemClick relies on that to find the picked row.
 */
package com.selvator.lock.activity.location;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.selvator.lock.R;
import com.selvator.lock.application.MainApplication;
import com.selvator.lock.itemData.Users;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker: the cities of every province in the area table, province by province. Picking one
 * stores its name (without a trailing 市) and city code for the home screen and closes.
 */
@SetContentView(R.layout.activity_district_change)
public class DistrictChange extends Activity implements AdapterView.OnItemClickListener {
    @BindView(R.id.cityList)
    private ListView cityList;

    /**
     * Holds the city rows in display order, so its index matches the adapter position.
     */
    private DataTable cities = new DataTable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择城市");
        List<String> names = new ArrayList<String>();
        // N provinces cost N+1 calls to spAreaList, all made on the calling thread during
        // onCreate.
        for (DataCollection province : areaList("100000", "1")) {
            for (DataCollection city : areaList(province.get("id").getStringValue(), "2")) {
                cities.add(city);
                names.add(city.get("name").getStringValue());
            }
        }
        cityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        cityList.setOnItemClickListener(this);
    }

    /**
     * Passes the parent id and level type as the two named params of spAreaList and returns its
     * rows unchanged.
     */
    private DataTable areaList(String parentid, String leveltype) {
        DataCollection params = new DataCollection();
        params.add(new Data("parentid", parentid));
        params.add(new Data("leveltype", leveltype));
        return MainApplication.DB.executeTable("spAreaList", params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataCollection city = cities.get(position);
        String name = city.get("name").getStringValue();
        // Only one trailing 市 is cut: 北京市 becomes 北京, and a name without it is kept as it is.
        if (name.endsWith("市")) {
            name = name.substring(0, name.length() - 1);
        }
        Users.setCityName(this, name);
        Users.setCityCode(this, city.get("citycode").getStringValue());
        finish();
    }
}
