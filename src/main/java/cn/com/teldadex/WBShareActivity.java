package cn.com.teldadex;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博分享回调到 {@link WBShareCallBackActivity}
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
