/*
 * Shares an audio unit as one line of plain text, the title followed by a space and the audio
 * address, through the system chooser.
 */
package core.common.audio.share;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.raldavan.model.voice.AudioInfo;
import com.raldavan.voice.util.AudioUrlHelper;

/**
 * Shares a voice album unit (its title and audio address) through the apps that take text.
 */
public class AudioShareHelper {
    private final AudioInfo audio;
    private final Activity activity;

    public AudioShareHelper(AudioInfo audio, Activity activity, int id) {
        this.audio = audio;
        this.activity = activity;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A null title becomes empty. Html.fromHtml turns any markup in the title into plain text
        // before the address from AudioUrlHelper is added.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(audio.getTitle() == null ? "" : audio.getTitle()) + " " + AudioUrlHelper.getUrl(audio));
        // The chooser lets the user pick the receiving app each time.
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
