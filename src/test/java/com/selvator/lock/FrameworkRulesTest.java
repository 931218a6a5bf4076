package com.selvator.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.selvator.lock.activity.login.LoginUsePhoneActivity;
import com.selvator.lock.activity.orders.OrderConfirmActivity;
import com.selvator.lock.application.MainApplication;
import com.selvator.lock.widget.tabSelector.BottomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Framework rules the app rests on: the region chain, named SQL statements, collect() groups, filling views by name. */
public class FrameworkRulesTest extends AppTest {

	/** ESSelector / BottomDialog over spAreaList: province -> city -> district, a leaf reports the chain, a re-pick resets the levels below. */
	@Test
	public void regionChain() throws Exception {
		final List<String> chain = new ArrayList<>();
		BottomDialog dialog = regionPicker(Robolectric.setupActivity(LoginUsePhoneActivity.class), 4, chain);
		ListView list = dialog.findViewById(R.id.listView);
		ViewGroup tabs = dialog.findViewById(R.id.layout_tab);
		assertEquals("[北京市, 江苏省, 浙江省, 山东省, 广东省]", names(list));
		pick(dialog, "山东省");
		assertEquals("[济南市, 青岛市, 烟台市, 潍坊市]", names(list));
		assertEquals("山东省|请选择", tab(tabs, 0) + "|" + tab(tabs, 1));
		assertEquals(View.GONE, tabs.getChildAt(2).getVisibility());
		pick(dialog, "青岛市");
		assertEquals("[市南区, 市北区, 黄岛区, 崂山区, 李沧区, 城阳区]", names(list));
		pick(dialog, "崂山区");
		assertEquals("[山东省, 青岛市, 崂山区]", chain.toString());

		tabs.getChildAt(1).performClick();
		pick(dialog, "潍坊市", "奎文区");
		assertEquals("[山东省, 潍坊市, 奎文区]", chain.toString());
		tabs.getChildAt(0).performClick();
		pick(dialog, "北京市");
		assertEquals("北京市|请选择|请选择", tab(tabs, 0) + "|" + tab(tabs, 1) + "|" + tab(tabs, 2));
		assertEquals(View.GONE, tabs.getChildAt(2).getVisibility());
		pick(dialog, "北京市", "海淀区");
		assertEquals("[北京市, 北京市, 海淀区]", chain.toString());
	}

	/** A pick on the last level ends the chain though that area has children; an empty first level keeps the progress bar. */
	@Test
	public void regionChainEnds() throws Exception {
		LoginUsePhoneActivity screen = Robolectric.setupActivity(LoginUsePhoneActivity.class);
		final List<String> chain = new ArrayList<>();
		BottomDialog dialog = regionPicker(screen, 2, chain);
		pick(dialog, "山东省", "青岛市");
		waitFor(() -> true);
		assertEquals("[山东省, 青岛市]", chain.toString());

		BottomDialog empty = new BottomDialog(screen, 4, new DataTable());
		empty.show();
		waitFor(() -> true);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.progressBar).getVisibility());
	}

	/** Shows a region picker of that depth over the provinces; each chain it reports replaces chain's contents. */
	private static BottomDialog regionPicker(Activity screen, int depth, List<String> chain) {
		BottomDialog dialog = new BottomDialog(screen, depth, MainApplication.DB.executeTable("spAreaList", params("parentid", "100000", "leveltype", "1")));
		dialog.setOnSelectedListener(result -> {
			chain.clear();
			for (DataCollection row : result) {
				chain.add(row.get("name").getStringValue());
			}
		});
		dialog.show();
		return dialog;
	}

	/** SQLiteDatabase: :params bind by name (any case, '' when missing, quoted text left alone, execute() too); an unknown name throws. */
	@Test
	public void namedStatements() {
		assertEquals("[杭州市, 宁波市]", names(MainApplication.DB.executeTable("spAreaList", params("PARENTID", "330000", "LevelType", "2"))));
		assertEquals("[]", names(MainApplication.DB.executeTable("spAreaList", params("parentid", "330000", "leveltype", "3"))));
		assertEquals("[上城区, 拱墅区, 西湖区, 滨江区]", names(MainApplication.DB.executeTable("spAreaList", params("parentid", "330100"))));
		MainApplication.DB.open().execSQL("insert into sys_statement(name, sql) values(?, ?)",
				new Object[]{"spAreaRename", "update area set name = :name || ' (:id)' where id = :id"});
		MainApplication.DB.execute("spAreaRename", params("ID", "330106", "name", "西湖"));
		assertEquals("[上城区, 拱墅区, 西湖 (:id), 滨江区]", names(MainApplication.DB.executeTable("spAreaList", params("parentid", "330100"))));
		try {
			MainApplication.DB.executeTable("spNoSuchStatement", params("parentid", "330100"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** collect(group): the group's text views (tag split on ','), edit boxes, text views and the hidden field, in layout order. */
	@Test
	public void collectByGroup() {
		LoginUsePhoneActivity login = Robolectric.setupActivity(LoginUsePhoneActivity.class);
		type(login, R.id.mobile, MOBILE);
		type(login, R.id.certid, CERTID);
		type(login, R.id.validatecode, "123456");
		assertEquals("mobile=" + MOBILE + ",certid=" + CERTID + ",validatecode=123456,logintype=2", join(login.collect("ForSave")));
		assertEquals("mobile=" + MOBILE + ",certid=" + CERTID, join(login.collect("ForKeyWord")));
		OrderConfirmActivity confirm = confirm(params("pctprice", "980.00", "recvname", "王五", "city", "杭州市", "recvaddr", "文三路1号"));
		assertEquals("recvname=王五,recvphone=,installaddr=,province=,city=杭州市,district=,buynums=1", join(confirm.collect("ForSave")));
	}

	/** Received params fill the views of the same name, case-insensitive: text views get the text, ESImageView the picture. */
	@Test
	public void fillByName() throws Exception {
		// a later value under the same name (any case) replaces the earlier one
		final OrderConfirmActivity confirm = confirm(params("PCTNAME", "智能密码锁", "PctPrice", "99.90", "recvname", "张三", "RECVNAME", "王五",
				"pictureUrl", server.getBaseUrl() + "/img/3.png", "nosuchview", "x"));
		assertEquals("智能密码锁", text(confirm, R.id.pctname));
		assertEquals("王五", text(confirm, R.id.recvname));
		assertEquals("99.90", text(confirm, R.id.order_total));
		assertEquals("", text(confirm, R.id.pctcolour));
		assertEquals("1", text(confirm, R.id.buynums));
		waitForPicture(confirm.findViewById(R.id.pictureurl));
	}

	private static OrderConfirmActivity confirm(DataCollection params) {
		return Robolectric.buildActivity(OrderConfirmActivity.class, new Intent().putExtra("params", params)).setup().get();
	}

	private static String join(DataCollection params) {
		StringBuilder b = new StringBuilder();
		for (Data d : params) {
			b.append(b.length() == 0 ? "" : ",").append(d.getName()).append('=').append(d.getStringValue());
		}
		return b.toString();
	}

	private static String names(DataTable table) {
		List<String> names = new ArrayList<>();
		for (DataCollection row : table) {
			names.add(row.get("name").getStringValue());
		}
		return names.toString();
	}

	private static String names(ListView list) {
		DataTable rows = new DataTable();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((DataCollection) list.getAdapter().getItem(i));
		}
		return names(rows);
	}

	private static String tab(ViewGroup tabs, int index) {
		return ((TextView) tabs.getChildAt(index)).getText().toString();
	}
}
