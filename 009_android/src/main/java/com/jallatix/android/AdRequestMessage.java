/*
 * Builds the ad request as an HTTP POST whose body is a hand-packed binary record. Fixed fields
 * are little-endian ints or single bytes, and every string is UTF-8 preceded by its byte length as
 * a four-byte little-endian int. createHttpRequest collects values from the inherited params,
 * device info and environment singletons and writes them to one in-memory stream in a fixed order.
 * That order is the wire format, so moving or removing a write shifts every later field.
 * intToLeBytes and reverseBytes supply the byte ordering.
 */
package com.jallatix.android;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EncodingUtils;

final class AdRequestMessage extends JallaTixReqMessage {
    
    /**
     * Convert int to little-endian byte array
     * 
     * @param value
     * @return byte array of int value
     */
    private final static byte[] intToLeBytes(int value) {
        // Takes the low byte first by shifting right 0, 8, 16 and 24 bits and letting the cast
        // drop the higher bits; for example 0x12345678 becomes 78 56 34 12, and -1 becomes FF FF
        // FF FF.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >> 0);
        bytes[1] = (byte) (value >> 8);
        bytes[2] = (byte) (value >> 16);
        bytes[3] = (byte) (value >> 24);
        return bytes;
    }

    @Override
    public final HttpRequestBase createHttpRequest() {
        ByteArrayOutputStream bout = null;
        HttpPost post = null;
        try {
            // Any exception thrown from here until the entity is set makes the method return null
            // rather than a partly built request, so callers must handle null.
            post = new HttpPost(ConfigManager.getInstance().getServerUrl("desvr"));
            bout = new ByteArrayOutputStream();
            // Writing only offset 0, length 1 of the little-endian array emits just the low byte,
            // so this field is a single byte (10 gives 0x0A); the network type and the other
            // one-byte constants below use the same pattern.
            bout.write(intToLeBytes(10), 0, 1);
            // width
            bout.write(intToLeBytes(JallaTixAdSize.getWidth(params.getInt("AdSize"))));
            // height
            bout.write(intToLeBytes(JallaTixAdSize.getHeight(params.getInt("AdSize"))));
            // model
            byte[] modelBytes = EncodingUtils.getBytes(Build.MODEL, "UTF-8");
            // Each string field is a length prefix counted in UTF-8 bytes, not characters,
            // followed by those bytes; for example "json" goes out as 04 00 00 00 and then the
            // four letters.
            bout.write(intToLeBytes(modelBytes.length));
            bout.write(modelBytes);
            // os version
            byte[] osVersionBytes = EncodingUtils.getBytes(Build.VERSION.RELEASE, "UTF-8");
            bout.write(intToLeBytes(osVersionBytes.length));
            bout.write(osVersionBytes);
            // network type
            bout.write(intToLeBytes(params.getInt("NetworkState")), 0, 1);
            // publisher id
            byte[] appKeyBytes = EncodingUtils.getBytes(params.getString("PublisherID"), "UTF-8");
            bout.write(intToLeBytes(appKeyBytes.length));
            bout.write(appKeyBytes);
            // uuid
            byte[] uuidBytes = EncodingUtils.getBytes(DeviceInfo.deviceUuid, "UTF-8");
            bout.write(intToLeBytes(uuidBytes.length));
            bout.write(uuidBytes);
            // keyword
            byte[] keywordBytes = EncodingUtils.getBytes(params.getString("Keyword"), "UTF-8");
            bout.write(intToLeBytes(keywordBytes.length));
            bout.write(keywordBytes);
            // A fixed one-byte value between the keyword and the SDK version string; like the
            // other bare constants it holds a position in the record and must stay in place.
            bout.write(intToLeBytes(1), 0, 1);
            // sdk version
            byte[] sdkVersionBytes = EncodingUtils.getBytes("5.1.0", "UTF-8");
            bout.write(intToLeBytes(sdkVersionBytes.length));
            bout.write(sdkVersionBytes);
            // Unlike the one-byte constants, this write and the later intToLeBytes writes without
            // a length argument take four bytes.
            bout.write(intToLeBytes(2));
            // package name
            byte[] packageNameBytes = EncodingUtils.getBytes(SdkEnvironment.packageName, "UTF-8");
            bout.write(intToLeBytes(packageNameBytes.length));
            bout.write(packageNameBytes);
            bout.write(intToLeBytes(1), 0, 1);
            // user location
            byte[] locationBytes = EncodingUtils.getBytes(LocationHelper.getInstance().getLocation(), "UTF-8");
            bout.write(intToLeBytes(locationBytes.length));
            bout.write(locationBytes);
            bout.write(intToLeBytes(0));
            // channel
            byte[] channel = EncodingUtils.getBytes(SdkEnvironment.channel, "UTF-8");
            bout.write(intToLeBytes(channel.length));
            bout.write(channel);
            long adSize = JallaTixAdSize.getSizeId(params.getInt("AdSize"));
            // ByteBuffer writes the long big-endian, so reversing the eight bytes gives
            // little-endian to match the rest of the record; an id of 1 goes out as 01 followed by
            // seven zero bytes.
            bout.write(reverseBytes(ByteBuffer.allocate(8).putLong(adSize).array()));

            // refreshtime 
            bout.write(intToLeBytes(JallaTixEnviroment.getDefaultRefreshInterval()), 0, 4);
            // Offset 0, length 4 covers the whole array, so this is the same four-byte int as the
            // plain writes elsewhere.
            bout.write(intToLeBytes(0), 0, 4);
            
            //请求类型参数
            byte[] formatBytes = EncodingUtils.getBytes("json", "UTF-8");
            bout.write(intToLeBytes(formatBytes.length));
            bout.write(formatBytes);
            
            bout.write(intToLeBytes(3), 0, 4);
            bout.write(intToLeBytes(1), 0, 4);
            
            byte[] imeiBytes = EncodingUtils.getBytes(DeviceInfo.imei, "UTF-8");
            bout.write(intToLeBytes(imeiBytes.length));
            bout.write(imeiBytes);
            
            byte[] requestVersionBytes = EncodingUtils.getBytes("json_compact", "UTF-8");
            bout.write(intToLeBytes(requestVersionBytes.length));
            bout.write(requestVersionBytes);
            
            // write the real request byte to entity
            byte[] all_bytes = bout.toByteArray();
            // The entity is built only after every field has been written, from a snapshot of the
            // stream's bytes.
            ByteArrayEntity byteEntity = new ByteArrayEntity(all_bytes);
            post.setEntity(byteEntity);
            // Asks the server to close the connection after the response instead of keeping it
            // alive.
            post.setHeader("Connection", "close");

        } catch (IOException ex) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                }
            }
        }
        return post;
    }

    /**
     * Returns a new array with the bytes in reverse order and leaves origin unchanged; an empty
     * array gives an empty array.
     */
    private static byte[] reverseBytes(byte[] origin) {
        byte[] result = new byte[origin.length];
        List<Byte> rl = new ArrayList<Byte>();

        for (int i = origin.length - 1; i >= 0; i--) {
            rl.add(origin[i]);
        }

        for (int i = 0; i < rl.size(); i++) {
            result[i] = rl.get(i);
        }

        return result;
    }
}
