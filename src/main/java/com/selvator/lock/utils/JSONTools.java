/*
 * Converts between DataCollection/DataTable rows and JSON text. The two serializers write
 * JSON-like text with lowercased, unquoted keys and single-quoted values. The parsers read a reply
 * envelope: errcode, result, netseqno and desc go into the instance's public fields, and the
 * record member becomes rows. In those rows, a key containing an underscore is cut to its part
 * after the first underscore, and values pass through Basic.decode. The fields describe only the
 * latest parse, while toCollection and isJSONValid are static and touch no fields.
 */
package com.selvator.lock.utils;

import android.content.Context;
import android.util.Log;

import com.raldato.core.helper.Basic;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json处理类 主要是将json格式数据转换为datatable格式或是将datatable数据转换为json格式数据。
 */
public class JSONTools {
	
	private static final String NULL = "null";
	
	/**
	 * Becomes true only when a parse sees result equal to 1.
	 */
	public Boolean success = false;
	public String message;
	public int errcode = 0;
	/**
	 * Keeps its previous value when a reply has no netseqno member.
	 */
	public String netSeqNo = "00000000";

	/**
	 * 将DataCollection转换成json字符串
	 * 
	 * @param requestId
	 *            请求编码
	 * @param collection
	 *            数据
	 * @return json字符串
	 * @throws Exception
	 */
	public String dataCollectionToJSON(Context context, String requestId,
			DataCollection collection) throws Exception {

		// For example, requestId A1 with UserId=5 and Pwd=null gives
		// {actionCode:'A1',sign:'',params:{userid:'5',pwd:''}}, and a null collection gives
		// params:{}.
		StringBuffer builder = new StringBuffer();
		try {
			builder.append("{actionCode:'");
			builder.append(requestId);
			builder.append("'");
			builder.append(",");
			builder.append("sign:'");
			builder.append("");
			builder.append("'");
			builder.append(",");

			builder.append("params:{");
			if (collection == null) {
				collection = new DataCollection();
			}
			
			for (Data data : collection) {
				builder.append(data.getName().toLowerCase());
				builder.append(":'");
				if (data.getValue() != null) {
					builder.append(data.getValue().toString());
					builder.append("',");
				} else {
					builder.append("',");
				}
			}
			// Cuts the comma left after the last parameter, if any, before closing params and the
			// outer object.
			String s = builder.toString().replaceAll(",$", "");
			builder.delete(0, builder.length());
			builder.append(s).append("}}");
		} catch (Exception ex) {
			throw ex;
		}
		return builder.toString();
	}

	/**
	 * 将datatable转换为jsonArray
	 * 
	 * @param table
	 * @return
	 * @throws Exception
	 */
	public String dataTableToJSON(DataTable table) throws Exception {
		// Writes a bare datas:[...] fragment with no outer braces: one row Id=7 gives
		// datas:[{id:'7'}], and a null or empty table gives datas:[].
		StringBuffer builder = new StringBuffer();
		try {
			builder.append("datas");
			builder.append(":[");
			if (table != null && table.size() > 0) {
				for (DataCollection datas : table) {
					builder.append("{");
					for (Data data : datas) {
						builder.append(data.getName().toLowerCase());
						builder.append(":'");
						if (data.getValue() != null) {
							builder.append(data.getValue().toString());
							builder.append("',");
						} else {
							builder.append("',");
						}
					}
					// Strips only the comma after this row's last field, so an empty row ends in {
					// and stays {}.
					String s = builder.toString().replaceAll(",$", "");
					builder.delete(0, builder.length());
					builder.append(s);
					builder.append("},");
				}
			}
			// Cuts the comma left after the last row, if any, before closing the array.
			String s = builder.toString().replaceAll(",$", "");
			builder.delete(0, builder.length());
			builder.append(s).append("]");
		} catch (Exception ex) {
			throw ex;
		}
		return builder.toString();
	}

	/**
	 * 将json数据转成DataTable
	 * 
	 * @param json
	 * @return
	 */
	@SuppressWarnings("null")
	public DataTable jsonToDataTable(String json) {
		// Text that is neither a JSON object nor an array is rejected up front, and the raw text
		// is stored in message.
		DataTable dt = new DataTable();
		if (!isJSONValid(json)) {
			success = false;
			message = json;
			return new DataTable();
		}
		try {
			if (json != null && json.trim().length() > 0) {
				if (json.startsWith("\uFEFF")) {
					json = json.substring(1);
				}
				JSONObject jsonObject = new JSONObject(json);
			
				try {
					// A missing errcode resets it to 0, while a non-integer one leaves the old
					// value and clears success.
					if (!jsonObject.has("errcode")) {
						errcode = 0;
					} else {
						errcode = jsonObject.getInt("errcode");
					}
				} catch (Exception e) {
					success = false;
					Log.e("success", e.getMessage());
				}

				int result = 0;
				try {
					// getInt throws when result is absent or not numeric, which counts as failure.
					result = jsonObject.getInt("result");
					if (result == 1) {
						success = true;
					} else {
						success = false;
					}
				} catch (Exception e) {
					success = false;
					Log.e("success", e.getMessage());
				}
				if (jsonObject.has("netseqno")) {
					netSeqNo = jsonObject.getString("netseqno");
				}

				if (jsonObject.has("desc")) {
					message = jsonObject.getString("desc");
					// message changes only when desc is present, so a reply without desc keeps the
					// previous message.
					message = Basic.decode(message);
				}
				if (success) {	
					if (!jsonObject.has("record")) {
						// A successful reply with no record member returns null rather than an
						// empty table.
						return null;
					}
					String record = jsonObject.getString("record");
					if (record != null && record.startsWith("[")
							&& record.endsWith("]")) {

						// An array ending in [{}] adds no rows.
						if(record.endsWith("[{}]")){
							
						}else{
							jsonStringToDataCollection(record, dt);
						}
					}else{
						DataCollection collection = new DataCollection();
						JSONObject innerjsonObject = new JSONObject(record);
						JSONArray keys = innerjsonObject.names();
						for (int j = 0; j < keys.length(); j++) {
							Object value = innerjsonObject.get(keys
									.getString(j));
							if (value != null
									&& !value.toString().toUpperCase()
											.equals("NULL") ) {
								if(keys.getString(j).toString().contains("_")){
									// Only the segment after the first underscore is kept, so
									// t_name becomes name and a_b_c becomes b.
									collection.add(new Data(keys.getString(j).split("_")[1].toString(),Basic.decode(value.toString())));
								}else{
									collection.add(new Data(keys.getString(j),
										Basic.decode(value.toString())));
								}								
							} else {
								// Null or case-insensitive "null" values become empty strings and
								// keep the full key, without the underscore cut.
								collection.add(new Data(keys.getString(j), ""));
							}
						}
						dt.add(collection);
					}
				}
			}
		} catch (Exception ex) {
			// Rows added before the error stay in the returned table.
			success = false;
			message = ex.getMessage();
		}
		return dt;
	}

	
	/**
	 * Handles the envelope as jsonToDataTable does, but with no validity pre-check. Null or blank
	 * input returns an empty table and leaves every field untouched, and unparsable text reaches
	 * the catch below.
	 */
	@SuppressWarnings("null")
	public DataTable jsonToDataTable2(String json) {
		DataTable dt = new DataTable();
		if (json != null) {
			try {
				if (json.trim().length() > 0) {
					// 去掉BOM头 0xEF(239) 0xBB(187) 0xBF(191)
					if (json.startsWith("\uFEFF")) {
						json = json.substring(1);
					}
					JSONObject jsonObject = new JSONObject(json);

					try {
						if (!jsonObject.has("errcode")) {
							errcode = 0;
						} else {
							errcode = jsonObject.getInt("errcode");
						}
					} catch (Exception e) {
						success = false;
						Log.e("success", e.getMessage());
					}
					int result = 0;
					try {
						result = jsonObject.getInt("result");
						if (result == 1) {
							success = true;
						} else {
							success = false;
						}
					} catch (Exception e) {
						success = false;
						Log.e("success", e.getMessage());
					}
					if (jsonObject.has("netseqno")) {
						netSeqNo = jsonObject.getString("netseqno");
					}
					if (jsonObject.has("desc")) {
						message = jsonObject.getString("desc");
						message = Basic.decode(message);
					}
					if (success) {
						// 有值
						if (!jsonObject.has("record")) {
							return null;
						}
						String details = jsonObject.getString("record");

						if (details != null && details.startsWith("[")
								&& details.endsWith("]")) {
							if(details.endsWith("[{}]")){
								
							}else{
								jsonStringToDataCollection(details, dt);
							}
						}else{
							DataCollection dc = new DataCollection();
							JSONObject innerjsonObject = new JSONObject(details);
							JSONArray keys = innerjsonObject.names();
							for (int j = 0; j < keys.length(); j++) {
								Object value = innerjsonObject.get(keys
										.getString(j));
								if (value != null
										&& !value.toString().toUpperCase()
												.equals("NULL") ) {
									if(keys.getString(j).toString().contains("_")){
										dc.add(new Data(keys.getString(j).split("_")[1].toString(),Basic.decode(value.toString())));
									}else{
										dc.add(new Data(keys.getString(j),
												Basic.decode(value.toString())));
									}	
								} else {
									dc.add(new Data(keys.getString(j), ""));
								}
							}
							dt.add(dc);
						}
						return dt;
					}
				}
			} catch (Exception ex) {
				success = false;
				message = ex.getMessage();
			}
		}
		return dt;
	}

	/**
	 * 将jsonArray转为Data
	 * 
	 * @param record
	 * @param dt
	 */
	@SuppressWarnings("unused")
	public void jsonStringToDataCollection(String record, DataTable dt)
			throws Exception {
		// Appends one row per array element to the caller's table. Exceptions propagate, including
		// the one thrown for an element that is not an object.
		try {
			if (record != null && !record.trim().equals("")) {
				Log.e("接收到的json", record);
				// A backslash inside a value (\\ in the text) becomes a space and then every space
				// is removed, including spaces inside values, so "a b" arrives as "ab"; escapes such
				// as \" stay, so a quote inside a value still parses.
				record = record.replace("\\\\", " ").replace(" ", " ".trim());
				JSONArray jsonArray = new JSONArray(record);
				for (int i = 0, len = jsonArray.length(); i < len; i++) {
					JSONObject jb = jsonArray.getJSONObject(i);
					JSONArray keys = jb.names();
					// An empty object has no names and adds no row.
					if (keys != null) {
						DataCollection dc = new DataCollection();
						for (int j = 0, skeyslen = keys.length(); j < skeyslen; j++) {
							Object value = jb.get(keys.getString(j));
							if (value != null
									&& !value.toString().toUpperCase()
											.equals("NULL") ) {
								if(keys.getString(j).toString().contains("_")){
									dc.add(new Data(keys.getString(j).split("_")[1].toString(),Basic.decode(value.toString())));
								}else{
									dc.add(new Data(keys.getString(j),
										Basic.decode(value.toString())));
								}
							} else {
								dc.add(new Data(keys.getString(j), ""));
							}
						}
						dt.add(dc);
					}
				}
			}

		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Flat, one-level conversion used for the card-info reply, with no BOM stripping, decoding or
	 * key cutting; nested objects and arrays are stored as parsed org.json values. Null, empty or
	 * exactly "null" gives null, and other invalid text throws JSONException.
	 */
	public static DataCollection toCollection(String json) throws Exception {
		
		if(json==null||json.length()==0||NULL.equals(json)){
			return null;
		}
		
		DataCollection map = new DataCollection();
		org.json.JSONObject jsonObject = new org.json.JSONObject(json);
		Object value = null;
		JSONArray keys = jsonObject.names();
		// names() is null for {}, which yields an empty collection.
		for (int j = 0; keys != null && j < keys.length(); j++) {
			
			value = jsonObject.get(keys.getString(j));
			
			// JSON null prints as null, so it and the string "null" in any case both become "".
			if (value == null || value.toString().toUpperCase().equals("NULL") ) {
				value = "";
			}
			map.add(new Data(keys.getString(j),value));
		}
		
		return map;
	}

	/**
	 * Reads the top-level members into one collection, leaving out record and dropping null or
	 * "null" values instead of storing empty strings. Null or blank input gives an empty
	 * collection.
	 */
	public DataCollection jsonToDataCollection(String json) {
		DataCollection dc = new DataCollection();
		if (json != null) {
			try {
				if (json.trim().length() > 0) {
					if (json.startsWith("\uFEFF")) {
						json = json.substring(1);
					}
					JSONObject jsonObject = new JSONObject(json);
					Object value = null;
					JSONArray keys = jsonObject.names();
					if (keys != null) {
						for (int i = 0, len = keys.length(); i < len; i++) {
							value = jsonObject.get(keys.getString(i));
							if (value != null
									&& !value.toString().toUpperCase()
											.equals("NULL")) {
								if (keys.getString(i).equals("record")) {

								} else {
									try {
										if(keys.getString(i).toString().contains("_")){
											dc.add(new Data(keys.getString(i).split("_")[1].toString(),Basic.decode(value.toString())));
										}else{
											dc.add(new Data(keys.getString(i),
													Basic.decode(value.toString())));
										}											
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any other failure stops the loop, and keys read so far stay in the result.
				success = false;
				message = ex.getMessage();
			}
		}
		return dc;
	}

	/*
	Check if input entry is valid JSON
	@param inJson: input string data
	@return: true if input string is JSONOject or JSONArray
	*/
	public static boolean isJSONValid(String inJson) {
	    // Tries an object first, then an array: [1,2] fails as an object but passes as an array,
	    // while abc fails both.
	    try {
	        new JSONObject(inJson);
	    } catch (Exception ex) {
	        try {
	            new JSONArray(inJson);
	        } catch (Exception ex1) {
	            return false;
	        }
	    }
	    return true;
	}
}
