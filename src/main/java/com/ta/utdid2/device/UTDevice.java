/*
 * Looks up the device utdid from a cache or from local storage, and returns a fixed all-'f' string
 * when neither gives a non-empty value.
 */
package com.ta.utdid2.device;

import android.content.Context;

import com.ta.utdid2.common.utils.StringUtils;

public class UTDevice {
	/**
	 * 获取Utdid，取不到时返回全f的默认值
	 * @param context
	 * @return utdid
	 */
	public static String getUtdid(Context context){
		DeviceId deviceId = DeviceIdCache.get(context);
		// A missing cache entry and an empty utdid both fall through to the default.
		if(deviceId!=null && !StringUtils.isEmpty(deviceId.getUtdid()))
			return deviceId.getUtdid();
		
		return "ffffffffffffffffffffffff";
	}
	
	/**
	 * 通过本地存储获取UTDID
	 * @param context
	 */
	public static String getUtdidFromStorage(Context context){
		String value = DeviceIdStorage.get(context).getValue();
		if(value==null || StringUtils.isEmpty(value))
			return "ffffffffffffffffffffffff";
		
		return value;
	}
}
