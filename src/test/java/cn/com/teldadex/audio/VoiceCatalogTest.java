package cn.com.teldadex.audio;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.raldavan.activity.VoiceCatalogActivity;
import com.raldavan.model.voice.CollectionInfo;
import com.raldavan.utils.JsonUtils;
import com.raldavan.voice.activity.MagTextActivity;
import com.raldavan.voice.player.VoicePlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;

import cn.com.teldadex.AppTest;
import cn.com.teldadex.R;

import static cn.com.teldadex.audio.Players.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens an album's catalogue, plays it from its first unit, and opens the article page of a unit
 * that reads an article. The album is built from JSON and passed to the catalogue screen. The
 * player singleton and the source list in Players show what was played.
 */
public class VoiceCatalogTest extends AppTest {

    @Test
    public void theCatalogPlaysAnAlbumFromItsFirstUnit() throws Exception {
        Players.guest();
        Players.fakeMedia();
        // Album 801 with album_type 2; the server's units for it are ids 80101 onward.
        CollectionInfo album = JsonUtils.fromJson("{\"id\":801,\"name\":\"星空下的旅程（有声版）\",\"album_type\":2,\"extra\":{}}", CollectionInfo.class);
        VoiceCatalogActivity catalog = Robolectric.buildActivity(VoiceCatalogActivity.class,
                new Intent(app(), VoiceCatalogActivity.class).putExtras(VoiceCatalogActivity.createArguments(album))).setup().get();
        RecyclerView units = catalog.findViewById(R.id.rv_catalog);
        // The catalogue's list loads asynchronously, so the wait is for its adapter to hold the
        // album's two units.
        waitUntil(() -> units.getAdapter().getItemCount() == 2);

        catalog.findViewById(R.id.tv_play).performClick();
        waitUntil(() -> VoicePlayer.getInstance().isPlaying());
        // Play starts from the first unit, id 80101.
        assertEquals(80101, VoicePlayer.getInstance().getCurrentAudio().getId());
        // The first source the media player gets is that unit's mp3 under the album's folder on
        // the server.
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/audio/album/801/80101.mp3"), Players.played.get(0));

        // A unit that reads an article opens the article's page.
        RecyclerView.ViewHolder unit = units.getAdapter().createViewHolder(units, units.getAdapter().getItemViewType(0));
        // The row is created and bound straight from the adapter, so the test does not depend on
        // the list having laid out children.
        units.getAdapter().bindViewHolder(unit, 0);
        unit.itemView.findViewById(R.id.iv_bookan_voice_go_text).performClick();
        MagTextActivity text = follow(catalog, MagTextActivity.class);
        // The article screen's WebView must have loaded the server page for article 9001.
        assertEquals(server.baseUrl() + "/epub/article/9001.html", shadowOf((WebView) text.findViewById(R.id.wv_mag_text)).getLastLoadedUrl());
    }
}
