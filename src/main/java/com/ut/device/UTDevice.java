package com.ut.device;

import android.content.Context;

public class UTDevice {
	public static String getUtdid(Context context) {
		return com.ta.utdid2.device.UTDevice.getUtdid(context);
	}

	/*
	 * 方法描述:utdid包装
	 * 
	 * @param signSrc(需要签名的字符串)
	 * 
	 * @param context
	 * 
	 * @param version
	 * 
	 * @return String
	 */
	public static String signWithUtdid(String signSrc, String version, Context context) {		
		// Signs with whatever getUtdid returns, so without a stored utdid the all-f default is
		// signed.
		return com.ta.utdid2.signer.UtdidSigner.getInstance(context).sign(signSrc, version, getUtdid(context));
	}
	
	/**
	 * 方法描述:utdid包装
	 * @param signSrc(需要签名的字符串)
	 * @param context
	 * @param version
	 * @return 无
	 */
	public static void signWithUtdidCallback(String signSrc, String version, Context context, SignCallback callback) {		
		// The callback goes to the signer's overload; this method returns nothing itself.
		com.ta.utdid2.signer.UtdidSigner.getInstance(context).sign(signSrc, version, getUtdid(context), callback);
	}
}
