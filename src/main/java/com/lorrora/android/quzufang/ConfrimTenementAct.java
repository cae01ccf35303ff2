/*
 * Runs a screen where a tenant confirms a rental order by uploading contract and ID photos,
 * entering an emergency contact, and picking the rent period and dates before submitting to
 * house/uploadcontract. On creation it restores a draft from the SharedPreUtils key tenementCache,
 * then requests the order's server data, whose callback hands the parsed contract to
 * ContractHandler to fill the views and the RentDatePicker. Two JSONObjects are shared state:
 * submitParams builds the request body, and cacheParams builds the draft that is saved when the
 * back key is pressed. Image picks go through onClick, which records the target section, and then
 * onActivityResult, which adds each image to that section.
 */
package com.lorrora.android.quzufang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.net.Network;
import com.lorrora.android.quzufang.cache.BaseHandler;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.cache.InputValidator;
import com.lorrora.android.quzufang.cache.RentDatePicker;
import com.lorrora.android.quzufang.image.ImagePicker;
import com.lorrora.android.quzufang.entity.UploadContractEntity;
import com.lorrora.android.quzufang.selectpic.ImageData;
import com.lorrora.android.quzufang.widgets.ActionBar;
import com.lorrora.android.quzufang.widgets.PublishHomeInfoItem;
import com.lorrora.android.quzufang.widgets.TipDialog;
import com.lorrora.android.quzufang.widgets.UploadImage;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_confrim_tenement)
public class ConfrimTenementAct extends BaseActivity
		implements View.OnClickListener {
	@ViewInject(R.id.actionBar)
	private ActionBar actionBar;

	@ViewInject(R.id.ll_upload_item2_image_container)
	private LinearLayout contractImageLayout;

	@ViewInject(R.id.iv_upload_item2_button)
	private ImageView contractAddButton;

	@ViewInject(R.id.ll_upload_item3_image_container)
	private LinearLayout idNumberImageLayout;

	@ViewInject(R.id.iv_upload_item3_button)
	private ImageView idNumberAddButton;

	/**
	 * Set by onClick just before the picker opens and read in onActivityResult to decide whether a
	 * picked image goes to the contract section (ITEM2) or the ID section (ITEM3); while null,
	 * results are dropped.
	 */
	private ImageLayout pendingImageLayout;

	@ViewInject(R.id.tv_select_date)
	private TextView selectDateText;

	@ViewInject(R.id.confrim_tenement_home_item_four_layout)
	private View homeItemFourLayout;

	@ViewInject(R.id.tv_start_tenement_date)
	private TextView startRentDateText;

	/**
	 * Created in onCreate before restoreFromCache, because both restore and ContractHandler call
	 * its calcDueDate, getDayText and fill methods.
	 */
	private RentDatePicker rentDateHelper;

	@ViewInject(R.id.confrim_tenement_home_item_five_overdue_at)
	private TextView overdueAtText;

	@ViewInject(R.id.confrim_tenement_home_item_five_day)
	private TextView overdueDaysText;

	@ViewInject(R.id.confrim_tenement_home_item_five_installments)
	private TextView installmentsText;// 租金 XXX

	@ViewInject(R.id.confrim_tenement_home_item_four_periods)
	private TextView periodsText;

	@ViewInject(R.id.tv_confrim_tenement_submit)
	private TextView submitText;

	@ViewInject(R.id.item_emergency_contact_name)
	private PublishHomeInfoItem contactNameItem;

	@ViewInject(R.id.item_emergency_contact_mobile)
	private PublishHomeInfoItem contactMobileItem;

	@ViewInject(R.id.item_emergency_contact_relation)
	private PublishHomeInfoItem contactRelationItem;

	/**
	 * Read from the launching Intent's order_id extra; when empty, no server request is made and
	 * the cache's order check is skipped.
	 */
	private String orderId;
	/**
	 * Comma-joined rate keys in ascending numeric order, built in onContractLoaded and passed to
	 * rentDateHelper.fill; stays null when the response has no rate.
	 */
	private String rateKeys;

	/**
	 * The four lists pair up per section: the plain lists hold every image currently shown
	 * (server, cached and newly picked), and the New lists hold only the paths the server
	 * returned, which saveToCache filters out of the draft.
	 */
	public List<String> idNumberImages = new ArrayList<String>();
	public List<String> idNumberNewImages = new ArrayList<String>();
	public List<String> contractImages = new ArrayList<String>();
	public List<String> contractNewImages = new ArrayList<String>();

	/**
	 * Request body for submission; fenqi and start_rent_at may already be in it from the cache or
	 * the period picker before submitContract adds the validated fields.
	 */
	private JSONObject submitParams = new JSONObject();
	/**
	 * Draft written to tenementCache; restoreFromCache replaces this object, so anything put into
	 * it earlier in onCreate would be lost.
	 */
	private JSONObject cacheParams = new JSONObject();
	/**
	 * Receives the parsed contract from onContractLoaded so that the view updates run in
	 * ContractHandler.handleMessage and not inside the network callback.
	 */
	private Handler handler = new ContractHandler(this);

	private Map<String, String> rates = null;
	private UploadContractEntity contract = null;

	public enum ImageLayout {
		ITEM2_LAYOUT, ITEM3_LAYOUT
	}

	/**
	 * Adds days whole days to rentDate in milliseconds and formats the result with dots; for
	 * example days "5" adds 5 * 86,400,000 = 432,000,000 ms. A null date gives "", and a
	 * non-numeric days value also gives "" because the exception is swallowed.
	 */
	private String formatDueDate(Date rentDate, String days) {
		String dueDate = "";
		try {
			if (rentDate != null) {
				dueDate = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
						.format(new Date(rentDate.getTime()
								+ (Integer.valueOf(days) * 24L * 60 * 60 * 1000)));
			}
		} catch (Exception e) {
		}

		return dueDate;
	}

	/**
	 * Posts only order_id; the reply reaches onContractLoaded by way of ContractRequestCallback.
	 */
	private void requestContract() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		Network.postRequest("house/uploadcontract", params,
				new ContractRequestCallback(this));
	}

	/**
	 * Parses the response three times from the same string: a non-zero code shows its message, and
	 * otherwise data is read into a new UploadContractEntity, server images are shown and tracked,
	 * and rates and rateKeys are derived. Any exception, including a non-integer rate key, is
	 * printed, and then no message reaches the handler.
	 */
	final void onContractLoaded(String response) {
		// Reset on every call, so a failed or error response leaves rates empty rather than
		// keeping earlier values.
		rates = new HashMap<String, String>();
		try {
			if (new JSONObject(response).optInt("code") != 0) {
				String msg = new JSONObject(response).optString("message");
				TipDialog.show(this, msg);
			} else {
				JSONObject orderJsonObject = new JSONObject(
						new JSONObject(response).optString("data"));
				contract = new UploadContractEntity();
				// 获取参数
				contract.setOrder_id(orderJsonObject.optString("order_id"));
				contract.setRent(orderJsonObject.optString("rent"));
				contract.setFenqi(orderJsonObject.optString("fenqi"));
				contract.setOverdue_at(orderJsonObject.optString("overdue_at"));
				contract.setRate(orderJsonObject.optString("rate"));
				contract.setRent_at(orderJsonObject.optString("rent_at"));
				contract.setContact(orderJsonObject.optString("contact"));
				contract.setContact_mobile(orderJsonObject
						.optString("contact_mobile"));
				contract.setContact_relation(orderJsonObject
						.optString("contact_relation"));

				JSONArray idNumberImgArray = orderJsonObject
						.optJSONArray("id_number_images");
				JSONArray contractImgArray = orderJsonObject
						.optJSONArray("contract_images");
				showTrackedImages(idNumberImgArray, idNumberImages,
						idNumberImageLayout, idNumberNewImages);
				showTrackedImages(contractImgArray, contractImages,
						contractImageLayout, contractNewImages);

				// rate is a map-like string: strip the outer braces, then the quotes of each key and value
				if (!TextUtils.isEmpty(contract.getRate())) {
					// Worked example: a rate of {"3":"0.1","6":"0.2"} loses its braces, splits
					// into "3":"0.1" and "6":"0.2", and each half has its first and last character
					// cut, giving rates {3=0.1, 6=0.2}. A value containing a comma or colon would
					// split in the wrong place.
					String[] rate = contract
							.getRate()
							.substring(1, contract.getRate().length() - 1)
							.split(",");
					for (String subRate : rate) {
						String[] kAndR = subRate.split(":");
						rates.put(
								kAndR[0].substring(1, kAndR[0].length() - 1),
								kAndR[1].substring(1, kAndR[1].length() - 1));
					}
				}
				if (rates != null && rates.size() > 0) {
					// Keys are converted to Integer so that the sort is numeric; for keys 12, 3
					// and 6 the result is "3,6,12", and the last character of builder is dropped
					// to remove the trailing comma.
					List<Integer> list = new LinkedList<Integer>();
					StringBuilder builder = new StringBuilder();
					for (String key : rates.keySet()) {
						list.add(Integer.valueOf(key));
						Collections.sort(list);
					}
					for (Integer key : list) {
						builder.append(key).append(",");
					}
					rateKeys = builder.substring(0, builder.length() - 1);
				}
				// Sent only on the success path, so handleMessage can assume msg.obj holds a
				// non-null UploadContractEntity.
				Message msg = handler.obtainMessage();
				msg.obj = contract;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示图片
	 * @param imgJsonArray
	 * @param imageList
	 * @param containerLayout
	 */
	private void showImages(JSONArray imgJsonArray, List<String> imageList,
			LinearLayout containerLayout) {
		// Used when restoring the draft: each path is added to imageList and shown with a
		// removable UploadImage, but it is not recorded in a New list, so restored images stay in
		// the next saved draft.
		if (imgJsonArray != null && imgJsonArray.length() > 0) {
			try {
				List<String> imgList = new ArrayList<String>();
				for (int i = 0; i < imgJsonArray.length(); i++) {
					imgList.add(imgJsonArray.getString(i));
				}
				if (imgList.size() > 0) {
					for (final String imagePath : imgList) {
						imageList.add(imagePath);

						UploadImage newImage = new UploadImage(this);
						newImage.setPadding(20, 0, 0, 0);
						newImage.setUploadImage(imagePath);
						newImage.setCloseListener(new ImageCloseListener(this,
								containerLayout, newImage, imageList));

						containerLayout.addView(newImage);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the images returned by the server and also records them in
	 * trackedImages, so they can be left out when the form is cached.
	 * @param imgJsonArray
	 * @param imageList
	 * @param containerLayout
	 * @param trackedImages
	 */
	private void showTrackedImages(JSONArray imgJsonArray, List<String> imageList,
			LinearLayout containerLayout,List<String> trackedImages) {
		if (imgJsonArray != null && imgJsonArray.length() > 0) {
			try {
				List<String> imgList = new ArrayList<String>();
				for (int i = 0; i < imgJsonArray.length(); i++) {
					imgList.add(imgJsonArray.getString(i));
				}
				if (imgList.size() > 0) {
					for (final String imagePath : imgList) {
						imageList.add(imagePath);
						trackedImages.add(imagePath);

						UploadImage newImage = new UploadImage(this);
						newImage.setPadding(20, 0, 0, 0);
						newImage.setUploadImage(imagePath);
						// The remove listener gets only imageList. A removed server image stays in
						// trackedImages, which is harmless because saveToCache only removes entries
						// that are present.
						newImage.setCloseListener(new ImageRemoveListener(this,
								containerLayout, newImage, imageList));

						containerLayout.addView(newImage);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Turns a yyyy-MM-dd string into the year/month/day style used by startRentDateText; any
	 * failure, including a null input, returns null, which callers treat as empty.
	 */
	private String toChineseDate(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(sdf
					.parse(dateStr));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Copies the non-empty server fields onto the views, overwriting values the cache restored
	 * earlier in onCreate. Only overdue_at goes into cacheParams, so that the next restore can
	 * recompute the due date from start_rent_at.
	 */
	private void fillContractViews() {
		if (contract != null) {
			if (!TextUtils.isEmpty(contract.getFenqi())) {
				// The period shows with a two-character month suffix, which saveToCache later
				// strips to recover the number.
				periodsText.setText(contract.getFenqi() + "个月");
			}
			if (!TextUtils.isEmpty(contract.getOverdue_at())) {
				try {
					cacheParams.put("overdue_at", contract.getOverdue_at());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(contract.getRent())) {
				installmentsText.setText(contract.getRent() + "元");
			}
			String startRentDate = toChineseDate(contract.getRent_at());
			if (!TextUtils.isEmpty(startRentDate)) {
				// The label wraps the date with one leading character and two trailing characters;
				// submitContract and saveToCache undo this with substring(1, length - 2).
				startRentDateText.setText("从" + startRentDate + "开始");
				
				SimpleDateFormat sdfParser = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.CHINA);

				try {
					Date rentDate = sdfParser.parse(contract.getRent_at());
					// The due date is the rent date plus overdue_at days, in the dotted format
					// that submitContract parses back from overdueAtText.
					String dueDate = formatDueDate(rentDate,
							contract.getOverdue_at());
					overdueAtText.setText(dueDate);
					overdueDaysText
							.setText(rentDateHelper.getDayText(dueDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(contract.getContact())) {
				((EditText) contactNameItem
						.findViewById(R.id.publish_home_info_edittext))
						.setText(contract.getContact());
			}
			if (!TextUtils.isEmpty(contract.getContact_mobile())) {
				((EditText) contactMobileItem
						.findViewById(R.id.publish_home_info_edittext))
						.setText(contract.getContact_mobile());
			}
			if (!TextUtils.isEmpty(contract.getContact_relation())) {
				((EditText) contactRelationItem
						.findViewById(R.id.publish_home_info_edittext))
						.setText(contract.getContact_relation());
			}
		}
	}

	/**
	 * Checks the fields in a fixed order: contract images, ID images, contact name (non-empty and
	 * Chinese), mobile (non-empty and valid), relation (non-empty and Chinese). The first failure
	 * shows a TipDialog and stops, while the fields that already passed stay in submitParams and
	 * cacheParams. Date parse errors propagate to onClick, which shows a generic failure dialog.
	 */
	private void submitContract() throws Exception {
		if (!TextUtils.isEmpty(orderId)) {
			submitParams.put("order_id", orderId);
		}
		if (contractImages != null && contractImages.size() > 0) {
			JSONArray contractArray = new JSONArray();
			for (String image : contractImages) {
				contractArray.put(image);
			}
			// The images are rebuilt from the full lists, so server, restored and newly picked
			// paths are all submitted.
			submitParams.putOpt("contract_images", contractArray);
			cacheParams.put("contract_images", contractArray);
			if (idNumberImages != null && idNumberImages.size() > 0) {
				JSONArray idArray = new JSONArray();
				for (String image : idNumberImages) {
					idArray.put(image);
				}
				submitParams.putOpt("id_number_images", idArray);
				cacheParams.put("id_number_images", idArray);

				String contactNmae = ((EditText) contactNameItem
						.findViewById(R.id.publish_home_info_edittext))
						.getText().toString().trim();
				if (TextUtils.isEmpty(contactNmae)) {
					TipDialog.show(this, "请输入紧急联系人");
				} else if (!InputValidator.isChinese(contactNmae)) {
					TipDialog.show(this, "请确保紧急联系人为中文信息");
				} else {
					submitParams.put("contact", contactNmae);
					cacheParams.put("contact", contactNmae);
					String contactNmaeMobile = ((EditText) contactMobileItem
							.findViewById(R.id.publish_home_info_edittext))
							.getText().toString().trim();
					if (TextUtils.isEmpty(contactNmaeMobile)) {
						TipDialog.show(this, "请输入紧急联系人电话");
					} else if (!InputValidator.isMobile(contactNmaeMobile)) {
						TipDialog.show(this, "请输入有效的联系人电话");
					} else {
						submitParams.put("contact_mobile", contactNmaeMobile);
						cacheParams.put("contact_mobile", contactNmaeMobile);
						String contactNmaeRelation = ((EditText) contactRelationItem
								.findViewById(R.id.publish_home_info_edittext))
								.getText().toString().trim();
						if (TextUtils.isEmpty(contactNmaeRelation)) {
							TipDialog.show(this, "请输入与紧急联系人关系");
						} else if (!InputValidator
								.isChinese(contactNmaeRelation)) {
							TipDialog.show(this, "请确保与紧急联系人关系为中文信息");
						} else {
							submitParams.put("contact_relation",
									contactNmaeRelation);
							cacheParams.put("contact_relation",
									contactNmaeRelation);

							SimpleDateFormat sdfParser = new SimpleDateFormat(
									"yyyy.MM.dd", Locale.CHINA);

							String overdueAtTextStr = overdueAtText.getText()
									.toString();
							// payment_at prefers the due date already shown, converting it from
							// yyyy.MM.dd to yyyy-MM-dd; otherwise it is derived from the start
							// date plus 5 days using the RentDatePicker.
							if (!TextUtils.isEmpty(overdueAtTextStr)) {
								Date dueDate = sdfParser
										.parse(overdueAtTextStr);
								SimpleDateFormat sdfFormatter = new SimpleDateFormat(
										"yyyy-MM-dd", Locale.CHINA);
								submitParams.put("payment_at",
										sdfFormatter.format(dueDate));
								cacheParams.put("payment_at",
										sdfFormatter.format(dueDate));
								cacheParams.put("payment_at_name",
										overdueAtTextStr);
							} else {
								String startRentDate = startRentDateText
										.getText().toString();
								if (!TextUtils.isEmpty(startRentDate)) {
									// Strips the one-character prefix and two-character suffix
									// added around the start date label before parsing it.
									startRentDate = startRentDate.substring(1,
											startRentDate.length() - 2);
									if (!TextUtils.isEmpty(startRentDate)) {
										Date date = new SimpleDateFormat(
												"yyyy年MM月dd日", Locale.CHINA)
												.parse(startRentDate);
										SimpleDateFormat startDateFormatter = new SimpleDateFormat(
												"yyyy-MM-dd", Locale.CHINA);
										// The result is parsed with the dotted yyyy.MM.dd pattern,
										// so calcDueDate must return that format or the parse
										// throws out to onClick.
										String dueDate = rentDateHelper
												.calcDueDate(startDateFormatter.format(date), "5");
										if (!TextUtils.isEmpty(dueDate)) {
											Date rentDate = sdfParser
													.parse(dueDate);
											SimpleDateFormat sdfFormatter = new SimpleDateFormat(
													"yyyy-MM-dd", Locale.CHINA);
											submitParams.put("payment_at",
													sdfFormatter.format(rentDate));
											cacheParams.put("payment_at",
													sdfFormatter.format(rentDate));
											cacheParams.put("payment_at_name",
													dueDate);
										}
									}
								}
							}
							// rent_at is always taken from the start date label, independent of
							// which branch set payment_at.
							String date = startRentDateText.getText().toString();
							if (!TextUtils.isEmpty(date)) {
								Date rentDate = new SimpleDateFormat(
										"yyyy年MM月dd日", Locale.CHINA)
										.parse(date.substring(1,
												date.length() - 2));
								SimpleDateFormat sdfFormatter = new SimpleDateFormat(
										"yyyy-MM-dd", Locale.CHINA);
								submitParams.put("rent_at",
										sdfFormatter.format(rentDate));
								cacheParams.put("rent_at",
										sdfFormatter.format(rentDate));
								cacheParams.put("rent_at_name", date);
							}
							// The loading indicator is shown only once every check has passed,
							// right before the request; SubmitCallback gets this activity for the
							// reply.
							showLoading("提交中...");
							Network.postNetwork(
									"https://rental.example/api/1.0/house/uploadcontract",
									submitParams,
									new SubmitCallback(this));
						}
					}
				}
			} else {
				TipDialog.show(this, "请上传身份证照片");
			}
		} else {
			TipDialog.show(this, "请上传合同照片");
		}
	}

	/**
	 * Posts TenementToastRunnable to the UI thread, so this can be called from callback threads.
	 */
	final void showMessage(String msg) {
		runOnUiThread(new TenementToastRunnable(this, msg));
	}
	
	/**
	 * Loads the draft only if it belongs to the current session and order: a stored token that
	 * differs from the current one, or a stored order_id that differs from orderId, clears the
	 * cache and returns. Either check is skipped when its value is empty. Restored values go to
	 * the views and, for fenqi, contact fields, payment_at and start_rent_at, into submitParams as
	 * well.
	 */
	private void restoreFromCache() {
		try {
			String cache = SharedPreUtils.getString("tenementCache");
			if (!TextUtils.isEmpty(cache)) {
				cacheParams = new JSONObject(cache);

				// 根据token判断缓存1是不是同一个会员
				String cacheSourceToken = cacheParams.optString("token");
				if (!TextUtils.isEmpty(cacheSourceToken)) {
					if (!SharedPreUtils.getString("token").equals(cacheSourceToken)) {
						clearCache();
						return;
					}
				}

				// 根据orderID判断缓存是不是同一个订单
				String orderIDCache = cacheParams.optString("order_id");
				if (!TextUtils.isEmpty(orderIDCache) && !TextUtils.isEmpty(orderId)) {
					if (!orderIDCache.equals(orderId)) {
						clearCache();
						return;
					}
				}

				JSONArray cnotractArray = cacheParams
						.optJSONArray("contract_images");
				JSONArray idNumberArray = cacheParams
						.optJSONArray("id_number_images");
				String fenqi = cacheParams.optString("fenqi");
				String fenqi_name = cacheParams.optString("fenqi_name");
				String payment_at = cacheParams.optString("payment_at");
				String payment_at_name = cacheParams
						.optString("payment_at_name");
				String start_rent_at = cacheParams.optString("start_rent_at");
				String start_rent_at_name = cacheParams
						.optString("start_rent_at_name");
				String overdue_at = cacheParams.optString("overdue_at");
				String contact = cacheParams.optString("contact");
				String contact_mobile = cacheParams.optString("contact_mobile");
				String contact_relation = cacheParams
						.optString("contact_relation");

				// An empty image list is saved as the string "" rather than an array, so
				// optJSONArray returns null here and nothing is shown.
				if (cnotractArray != null && cnotractArray.length() > 0) {
					showImages(cnotractArray, contractImages, contractImageLayout);
				}
				if (idNumberArray != null && idNumberArray.length() > 0) {
					showImages(idNumberArray, idNumberImages, idNumberImageLayout);
				}
				if (!TextUtils.isEmpty(fenqi)) {
					submitParams.put("fenqi", fenqi);
				}
				if (!TextUtils.isEmpty(fenqi_name)) {
					periodsText.setText(fenqi_name);
				}
				if (!TextUtils.isEmpty(contact)) {
					submitParams.put("contact", contact);
					((EditText) contactNameItem
							.findViewById(R.id.publish_home_info_edittext))
							.setText(contact);
				}
				if (!TextUtils.isEmpty(contact_mobile)) {
					submitParams.put("contact_mobile", contact_mobile);
					((EditText) contactMobileItem
							.findViewById(R.id.publish_home_info_edittext))
							.setText(contact_mobile);
				}
				if (!TextUtils.isEmpty(contact_relation)) {
					submitParams.put("contact_relation", contact_relation);
					((EditText) contactRelationItem
							.findViewById(R.id.publish_home_info_edittext))
							.setText(contact_relation);
				}
				if (!TextUtils.isEmpty(payment_at)) {
					submitParams.put("payment_at", payment_at);
				}
				if (!TextUtils.isEmpty(payment_at_name)) {
					overdueAtText.setText(payment_at_name);
				}
				// Runs after payment_at_name was applied, so when start_rent_at and overdue_at are
				// both cached, the recomputed due date replaces the cached label.
				if (!TextUtils.isEmpty(start_rent_at)) {
					submitParams.put("start_rent_at", start_rent_at);
					if (!TextUtils.isEmpty(overdue_at)) {
						String dueDate = rentDateHelper.calcDueDate(
								start_rent_at, overdue_at);
						overdueAtText.setText(dueDate);
						if (!TextUtils.isEmpty(dueDate)) {
							overdueDaysText.setText(rentDateHelper
									.getDayText(dueDate));
						}
					}
				}
				if (!TextUtils.isEmpty(start_rent_at_name)) {
					startRentDateText.setText(start_rent_at_name);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * save to cache
	 */
	final void saveToCache() {
		try {
			String token = SharedPreUtils.getString("token");
			if (!TextUtils.isEmpty(token)) {
				cacheParams.put("token", token);
			} 
			if (contractImages != null && contractImages.size() > 0) {
				JSONArray mContractArray = new JSONArray();
				for (String img : contractImages) {
					mContractArray.put(img);
				}
				
				List<String> strList=new ArrayList<String>();
				for (int i=0;i<mContractArray.length();i++) {
					strList.add(mContractArray.getString(i));
				}
				
				// Removes the server-returned paths so that the draft keeps only images that were
				// restored or newly picked; remove drops one occurrence per tracked path.
				for (String string : contractNewImages) {
					if(strList.contains(string)){
						strList.remove(string);
					}
				}
				
				JSONArray arr=new JSONArray();
				for (String string : strList) {
					arr.put(string);
				}
				
				cacheParams.put("contract_images", arr);
			} else {
				// Writing "" instead of an array also clears images that an earlier draft held.
				cacheParams.put("contract_images", "");
			}
			

			if (idNumberImages != null && idNumberImages.size() > 0) {
				JSONArray mIdArray = new JSONArray();
				for (String img : idNumberImages) {
					mIdArray.put(img);
				}
				
				List<String> strList=new ArrayList<String>();
				for (int i=0;i<mIdArray.length();i++) {
					strList.add(mIdArray.getString(i));
				}
				
				for (String string : idNumberNewImages) {
					if(strList.contains(string)){
						strList.remove(string);
					}
				}
				
				JSONArray arr=new JSONArray();
				for (String string : strList) {
					arr.put(string);
				}
				
				cacheParams.put("id_number_images", arr);
			} else {
				cacheParams.put("id_number_images", "");
			}
			String periodStr = periodsText.getText()
					.toString();
			if (!TextUtils.isEmpty(periodStr)) {
				cacheParams.put("fenqi",
						periodStr.substring(0, periodStr.length() - 2));
				cacheParams.put("fenqi_name", periodStr);
			}
			// Only the contact name is trimmed here; mobile and relation are cached as typed,
			// although submitContract trims all three.
			String contact = ((EditText) contactNameItem
					.findViewById(R.id.publish_home_info_edittext))
					.getText().toString().trim();
			if (!TextUtils.isEmpty(contact)) {
				cacheParams.put("contact", contact);
			} else {
				cacheParams.put("contact", "");
			}
			String contactMobile = ((EditText) contactMobileItem
					.findViewById(R.id.publish_home_info_edittext))
					.getText().toString();
			if (!TextUtils.isEmpty(contactMobile)) {
				cacheParams.put("contact_mobile", contactMobile);
			} else {
				cacheParams.put("contact_mobile", "");
			}
			String contact_relation = ((EditText) contactRelationItem
					.findViewById(R.id.publish_home_info_edittext))
					.getText().toString();
			if (!TextUtils.isEmpty(contact_relation)) {
				cacheParams.put("contact_relation", contact_relation);
			} else {
				cacheParams.put("contact_relation", "");
			}
			SimpleDateFormat sdfParser = new SimpleDateFormat(
					"yyyy.MM.dd", Locale.CHINA);
			String overdueAtTextStr = overdueAtText.getText()
					.toString();
			if (!TextUtils.isEmpty(overdueAtTextStr)) {
				Date dueDate = sdfParser.parse(overdueAtTextStr);
				SimpleDateFormat sdfFormatter = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.CHINA);
				cacheParams.put("payment_at",
						sdfFormatter.format(dueDate));
				cacheParams
						.put("payment_at_name", overdueAtTextStr);
			}
			String startRentDate = startRentDateText.getText()
					.toString();
			if (!TextUtils.isEmpty(startRentDate)) {
				// Same prefix and suffix strip as in submitContract, saving both the yyyy-MM-dd
				// value and the full label.
				Date date = new SimpleDateFormat("yyyy年MM月dd日",
						Locale.CHINA).parse(startRentDate.substring(1,
						startRentDate.length() - 2));
				SimpleDateFormat sdfFormatter = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.CHINA);
				cacheParams.put("start_rent_at",
						sdfFormatter.format(date));
				cacheParams.put("start_rent_at_name", startRentDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreUtils.putString("tenementCache", cacheParams.toString());
	}

	/**
	 * delete cache
	 */
	final void clearCache() {
		SharedPreUtils.putString("tenementCache", "");
	}

	private void bindClickListeners() {
		contractAddButton.setOnClickListener(this);

		idNumberAddButton.setOnClickListener(this);

		selectDateText.setOnClickListener(this);

		submitText.setOnClickListener(this);

		homeItemFourLayout.setOnClickListener(this);
	}

	private void initActionBar() {
		actionBar
				.setLeftBtnOnClick(new TenementBackListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ImagePicker.REQUEST_CAMERA:
			// The image is added only if the file at ImagePicker.imagePath exists.
			if (resultCode == RESULT_OK && new File(ImagePicker.imagePath).exists()) {
				if (ImageLayout.ITEM2_LAYOUT.equals(pendingImageLayout)) {
					ImagePicker.getInstance().addImage(ImagePicker.imagePath, contractImageLayout, contractImages, true);
				} else if (ImageLayout.ITEM3_LAYOUT.equals(pendingImageLayout)) {
					ImagePicker.getInstance().addImage(ImagePicker.imagePath, idNumberImageLayout, idNumberImages, true);
				}
			}
			break;
		case ImagePicker.REQUEST_ALBUM:
			// Album picks are accepted only when resultCode equals 40003 and the pics extra is
			// present; each ImageData path goes to the section chosen in onClick.
			if (data != null && resultCode == 40003) {
				ArrayList<ImageData> pics = data.getParcelableArrayListExtra("pics");
				if (pics != null && pics.size() > 0) {
					for (ImageData image : pics) {
						if (ImageLayout.ITEM2_LAYOUT.equals(pendingImageLayout)) {
							ImagePicker.getInstance().addImage(image.getPath(), contractImageLayout, contractImages, true);
						} else if (ImageLayout.ITEM3_LAYOUT.equals(pendingImageLayout)) {
							ImagePicker.getInstance().addImage(image.getPath(), idNumberImageLayout, idNumberImages, true);
						}
					}
				}
			}
			break;
		case RentDatePicker.REQUEST_RENT_TIME:
			if (data != null && resultCode == RESULT_OK) {
				// The raw month count goes into submitParams as fenqi, and the label gets the
				// two-character suffix that saveToCache strips again.
				String rentPeriod = data.getExtras().getString("renttime");
				periodsText.setText(rentPeriod + "个月");
				try {
					submitParams.put("fenqi", rentPeriod);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Both add buttons record which section they belong to before opening the shared picker,
		// because the result comes back asynchronously to onActivityResult.
		switch (v.getId()) {
		case R.id.iv_upload_item2_button:
			pendingImageLayout = ImageLayout.ITEM2_LAYOUT;
			ImagePicker.getInstance().showPicker(this);
			break;
		case R.id.iv_upload_item3_button:
			pendingImageLayout = ImageLayout.ITEM3_LAYOUT;
			ImagePicker.getInstance().showPicker(this);
			break;
		// The period layout and the date text both open the same RentDatePicker.
		case R.id.confrim_tenement_home_item_four_layout:
		case R.id.tv_select_date:
			rentDateHelper.show();
			break;
		case R.id.tv_confrim_tenement_submit:
			try {
				// Any exception from validation or date parsing is reported with a single failure
				// dialog; fields already put into the params stay there.
				submitContract();
			} catch (Exception e) {
				TipDialog.show(this, "提交失败！");
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		initActionBar();
		bindClickListeners();

		rentDateHelper = new RentDatePicker(this,
				startRentDateText);
		rentDateHelper.init();

		orderId = getIntent().getStringExtra("order_id");
		restoreFromCache();

		if (!TextUtils.isEmpty(orderId)) {
			// The request is asynchronous, so the server data arrives after the cached values and
			// overwrites them wherever its fields are non-empty.
			requestContract();
			try {
				cacheParams.put("order_id", orderId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the draft before the default handling closes the screen; leaving by any other path
		// does not call saveToCache here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveToCache();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static with the activity handed in by BaseHandler, so the handler holds no implicit
	 * reference to the outer instance.
	 */
	private static final class ContractHandler extends
			BaseHandler<ConfrimTenementAct> {
		
		public ContractHandler(ConfrimTenementAct activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg, ConfrimTenementAct activity) {
			// fillContractViews runs first, and then rentDateHelper.fill receives the contract,
			// both overdue views and rateKeys, which is null when no rate was returned.
			activity.fillContractViews();
			activity.rentDateHelper.fill(
					(UploadContractEntity) msg.obj,
					activity.overdueAtText, activity.overdueDaysText,
					activity.rateKeys);
		}
	}
}
