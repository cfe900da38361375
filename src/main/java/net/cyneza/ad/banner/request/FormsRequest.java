package net.cyneza.ad.banner.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import net.cyneza.ad.banner.NetConfig;
import net.cyneza.ad.banner.SignatureUtil;
import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.service.AppPrefs;

/**
 * Asks for forms of the banner's size. On status 0 the payload is the list of forms, each parsed
 * by its own type and with its images cached, so FormBucket takes the ready ones.
 */
public class FormsRequest {

	private Context context;
	private int amount;
	private int width;
	private int height;

	public FormsRequest(Context ctx, int amount, int width, int height) {
		context = ctx;
		this.amount = amount;
		this.width = width;
		this.height = height;
	}

	public StatusHolder execute() {
		String sign = SignatureUtil.createTimedSignature(AppPrefs.getAppProdId(context),
				context.getPackageName(), "getform", 0, amount, NetConfig.timeoutMillis);
		StatusHolder res = ApiRequest.call(UrlBuilder.getEntry12Url() + "?"
				+ ApiRequest.buildCommonQuery(context, "amount=" + amount + "&width=" + width
						+ "&height=" + height + "&sign=" + ApiRequest.encode(sign)), null);
		if (res.status == 0) {
			ArrayList<Form> forms = new ArrayList<Form>();
			JSONArray data = ((JSONObject) res.payload).optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject jObj = data.optJSONObject(i);
				Form f = Form.create(jObj == null ? -1 : jObj.optInt("type", -1));
				if (f != null && f.parseJson(jObj)) {
					f.cacheResources();
					forms.add(f);
				}
			}
			res.payload = forms;
		}
		return res;
	}
}
