/*
 * Robolectric tests of the ad standby behavior. When an activity listed in BGAdConfig starts,
 * BGStandbyHelper lays a mask over it and mutes music. Tapping the mask finishes the ad activity
 * and reports "200" to the listener. Setup resets the helper's static instance by reflection and
 * lists the nested AdActivity; teardown clears BGAdConfig, so each test starts with fresh
 * singletons. The second test adds an animated game mask and a served standby image, and checks
 * how both masks and the sound follow pause, stop and resume.
 */
package com.bg.h5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bg.adsdk.common.standby.BGAdConfig;
import com.bg.adsdk.common.standby.BGStandbyHelper;
import com.bg.adsdk.common.standby.bean.BGAdInitConfigInfo;
import com.bg.sdk.common.BGSDKListener;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdStandbyTest extends SdkTestBase {
    public static class AdActivity extends Activity {
    }

    /**
     * A one-element array lets the anonymous listener record the last reported code while the
     * field itself stays final.
     */
    private final String[] told = {null};

    @Before
    public void listAdActivity() throws Exception {
        // Clears the helper's private static instance so the next getInstance builds a new one,
        // which then takes this test's listener; otherwise state from the previous test would
        // carry over.
        Field instance = BGStandbyHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Adds the nested activity under the name string the config list is checked against, so
        // only that class counts as an ad.
        BGAdConfig.getInstance().getClsNameList().add("AdStandbyTest$AdActivity");
        BGStandbyHelper.getInstance().setListener(new BGSDKListener() {
            public void onFinish(Map<String, Object> params, String code) { told[0] = code; }
        });
    }

    @After
    public void restoreConfig() {
        // Dropping the config singleton keeps the listed class and any img_url from leaking into
        // the next test.
        BGAdConfig.instance = null;
    }

    private static View topMask(Activity activity) {
        // Runs pending main-looper work first, so any mask attached through posted tasks is in
        // place before the decor view is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's last child is the topmost view, and it counts as a mask only if it
        // contains bg_imageview.
        View top = decor.getChildAt(decor.getChildCount() - 1);
        assertNotNull(top.findViewById(R.id.bg_imageview));
        return top;
    }

    private static boolean musicMuted() {
        return app().getSystemService(AudioManager.class).isStreamMute(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void listedAdActivityIsMaskedAndMutedUntilTapped() {
        // A plain game activity is set up first, so the ad activity opens on top of it.
        Robolectric.buildActivity(Activity.class).setup();
        Activity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        View mask = topMask(ad);
        assertTrue(musicMuted());
        mask.performClick();
        assertNull(mask.getParent());
        assertTrue(ad.isFinishing());
        assertEquals("200", told[0]);
    }

    @Test
    public void gameMaskStaysUnderAdMaskUntilTheGameIsBack() throws Exception {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // Gives the game mask two frame drawables; start() then masks the current game activity.
        BGStandbyHelper.getInstance().setGameMaskView(new int[]{android.R.drawable.star_on, android.R.drawable.star_off});
        BGStandbyHelper.getInstance().start();
        View gameMask = topMask(game.get());
        ImageView frames = gameMask.findViewById(R.id.bg_imageview);
        Drawable first = frames.getBackground();
        assertNotNull("frames are the background", first);
        // The frames are set as the image view's background, not its drawable; after 500 ms of
        // idling a different background shows that the frames advance.
        assertNull(frames.getDrawable());
        idleFor(500);
        assertNotSame(first, frames.getBackground());
        game.pause();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 2×2 PNG and serves it, so img_url points at real image bytes on the test
        // server.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.addPatch("-", "standby.png", png.toByteArray());
        BGAdConfig.getInstance().setAdConfig(new Gson().fromJson("{\"img_url\":\"" + server.url()
                + "/patch/standby.png\"}", BGAdInitConfigInfo.class));
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class).setup();
        View adMask = topMask(ad.get());
        final ImageView image = adMask.findViewById(R.id.bg_imageview);
        // The standby image loads in the background, so the test polls until the drawable appears.
        await("standby image", new Callable<Boolean>() {
            public Boolean call() { return image.getDrawable() != null; }
        });
        Drawable shown = image.getDrawable();
        idleFor(1000);
        // After another second, the same drawable confirms that the frame animation does not
        // replace the img_url image.
        assertSame("img_url image stays in front of the frames", shown, image.getDrawable());
        assertTrue(musicMuted());
        // Stopping the ad activity brings the sound back while its mask is still attached.
        ad.pause().stop();
        assertFalse(musicMuted());

        adMask.performClick();
        assertTrue(ad.get().isFinishing());
        assertEquals("200", told[0]);
        // The game mask survives the closed ad and is removed only when the game activity resumes.
        assertNotNull(gameMask.getParent());
        game.resume();
        assertNull(gameMask.getParent());
    }
}
