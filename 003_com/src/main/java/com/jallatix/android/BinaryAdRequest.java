/*
 * Builds the HTTP POST that asks the ad server for an ad, packing the request fields into a
 * hand-made binary body. createHttpRequest reads ad size, network state, publisher id and keyword
 * from the inherited params, adds device, global and location values, and writes them in a fixed
 * order with the two static byte helpers. Strings go out as a four-byte little-endian length
 * followed by their UTF-8 bytes, while some numeric fields take one byte and others four. Any
 * exception yields null instead of a request.
 */
package com.jallatix.android;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EncodingUtils;

/**
 * 服务器Ad请求
 */
final class BinaryAdRequest extends JallaTixReqMessage {

	BinaryAdRequest() { }
	
	/**
	 * Lays the int out low byte first, so 10 becomes {10,0,0,0}; writing only the first byte
	 * therefore sends the value intact only while it is below 256.
	 */
	private static final byte[] intToLeBytes(int intValue) {  
        byte[] bytes = new byte[4];
        bytes[0] = (byte) intValue;  
        bytes[1] = (byte) (intValue >> 8);  
        bytes[2] = (byte) (intValue >> 16);  
        bytes[3] = (byte) (intValue >> 24);  
        return bytes;  
	} 
	
	/**
	 * Returns a new array holding the bytes in reverse order and leaves the input untouched; an
	 * empty array gives an empty array.
	 */
	private static byte[] reverseBytes(byte[] values) {
		byte[] ret = new byte[values.length];  
		List<Byte> reverseValues = new ArrayList<Byte>();
		for ( int j = values.length-1; j >= 0 ; j --)
		{
			reverseValues.add(values[j]);
		}
		for( int i = 0; i < reverseValues.size(); i ++)
		{
			ret[i] = reverseValues.get(i);

		}
		return ret;
	}
	
	@Override
	public final HttpRequestBase createHttpRequest() {
		HttpPost ret = null;
		try {
			// The target URL is looked up in the server config under the "desvr" key.
			ret = new HttpPost(ServerConfig.getInstance().getUrl("desvr"));
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// 协议版本
		output.write(intToLeBytes(10), 0, 1);
		// 广告尺寸
		output.write(intToLeBytes(JallaTixAdSize.getWidth(params.getInt("AdSize"))));
		output.write(intToLeBytes(JallaTixAdSize.getHeight(params.getInt("AdSize"))));
		
		// 机型
		byte[] brand = EncodingUtils.getBytes(Build.MODEL, "UTF-8");
		// The length prefix lets the reader find where the model bytes end and the next field
		// begins; the same pattern repeats for every string below.
		output.write(intToLeBytes(brand.length));
		output.write(brand);
		
		// 操作系统版本号
		byte[] osVersion = EncodingUtils.getBytes(Build.VERSION.RELEASE, "UTF-8");
		output.write(intToLeBytes(osVersion.length));
		output.write(osVersion);
		
		// 网络类型
		output.write(intToLeBytes(params.getInt("NetworkState")), 0, 1);

		// 发布者id
		byte[] pid = EncodingUtils.getBytes(params.getString("PublisherID"), "UTF-8");
		output.write(intToLeBytes(pid.length));
		output.write(pid);
		
		// 设备id
		byte[] uid = EncodingUtils.getBytes(DeviceInfo.uid, "UTF-8");
		output.write(intToLeBytes(uid.length));
		output.write(uid);
		
		// 关键字
		byte[] keywords = EncodingUtils.getBytes(params.getString("Keyword"), "UTF-8");
		output.write(intToLeBytes(keywords.length));
		output.write(keywords);


		// A single byte 1 precedes the fixed version string, whereas the channel below is preceded
		// by a full four-byte 2.
		output.write(intToLeBytes(1), 0, 1);
		///version
		byte[] version = EncodingUtils.getBytes("5.1.0", "UTF-8");
		output.write(intToLeBytes(version.length));
		output.write(version);

		output.write(intToLeBytes(2));
		byte[] channel = EncodingUtils.getBytes(GlobalState.version, "UTF-8");
		output.write(intToLeBytes(channel.length));
		output.write(channel);
	
		
		output.write(intToLeBytes(1), 0, 1);
		byte[] adSource = EncodingUtils.getBytes(LocationProvider.getInstance().getLocation(), "UTF-8");
		output.write(intToLeBytes(adSource.length));
		output.write(adSource);

		///ichannel
		output.write(intToLeBytes(2));
		byte[] ichannel = EncodingUtils.getBytes(GlobalState.channelId, "UTF-8");
		output.write(intToLeBytes(ichannel.length));
		output.write(ichannel);
		
		long adSpaceLong = JallaTixAdSize.getAdSpace(params.getInt("AdSize"));
		// Packs the long high byte first; reversing it then sends the field low byte first like
		// the ints, so a value of 1 goes out as 01 followed by seven zero bytes.
		byte[] adSpace = new byte[]{  
				(byte) ((adSpaceLong >> 56) & 0xFF),  
				(byte) ((adSpaceLong >> 48) & 0xFF),  
				(byte) ((adSpaceLong >> 40) & 0xFF),  
				(byte) ((adSpaceLong >> 32) & 0xFF),
				(byte) ((adSpaceLong >> 24) & 0xFF),
				(byte) ((adSpaceLong >> 16) & 0xFF),
				(byte) ((adSpaceLong >> 8) & 0xFF),
				(byte) (adSpaceLong & 0xFF)
				};
		output.write(reverseBytes(adSpace));
		
		// Offset 0 and length 4 cover the whole array, so this writes all four bytes.
		output.write(intToLeBytes(JallaTixEnviroment.getDefaultRefreshInterval()), 0, 4);
		output.write(intToLeBytes(0), 0, 4);
		
		byte[] dataFormat = EncodingUtils.getBytes("json", "UTF-8");
		output.write(intToLeBytes(dataFormat.length));
		output.write(dataFormat);
		
		output.write(intToLeBytes(3), 0, 4);
		
		output.write(intToLeBytes(1), 0, 4);
		byte[] mid = EncodingUtils.getBytes(DeviceInfo.mid, "UTF-8");
		output.write(intToLeBytes(mid.length));
		output.write(mid);
		
		byte[] dataCompreType = EncodingUtils.getBytes("json_compact", "UTF-8");
		output.write(intToLeBytes(dataCompreType.length));
		output.write(dataCompreType);

		// The body is the whole buffer, and the Connection close header asks the server to drop
		// the connection after replying.
		byte[] ads = output.toByteArray();
		ret.setEntity(new ByteArrayEntity(ads));
		ret.setHeader("Connection", "close");
	
		output.close();
		return ret;
		}
		catch (IOException e) {
			// IOException and every other exception both give null, so callers must check the
			// result before executing it.
			return null;
		}
		catch (Exception e) {
			return null;
		}
	}

}
