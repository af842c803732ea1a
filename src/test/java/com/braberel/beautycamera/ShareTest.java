/*
 * Tests of SaveAndShareActivity, opened on a photo written into the app's photo directory: copying
 * to the album, the result codes its buttons return, and the intents it sends to other apps. A
 * local WeiboApiServer stub records posted statuses and pictures. Its address reaches the app
 * through the "weibo.api.address" system property, and the Weibo helper's static instance is
 * cleared so each test builds a new helper. tearDown closes the stub after every test.
 */
package com.braberel.beautycamera;

import static com.braberel.beautycamera.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;

import com.braberel.sh2.beautycamera.media.ImageUtils;
import com.braberel.sh2.common.social.LoginFaceBookUsingActivity;
import com.braberel.sh2.common.social.WeiboShareHelper;
import com.weibo.sdk.android.TokenInfo;
import com.weibo.sdk.android.storage.TokenStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.WeiboApiServer;

/** The save-and-share screen: album copy, result buttons, and sharing to the networks. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private String photo;
    private WeiboApiServer weibo;

    @Before
    public void setUp() throws Exception {
        mountStorage();
        // edit_save_temp.jpg is the screen's temporary photo; the first test checks that it is
        // deleted when the screen is destroyed.
        photo = writePhoto(new File(ImageUtils.getAppPhotoDir(), "edit_save_temp.jpg"), 64, 48, 0xFF4080C0);
        ReflectionHelpers.setStaticField(WeiboShareHelper.class, "instance", null);
        weibo = new WeiboApiServer(0);
        System.setProperty("weibo.api.address", weibo.getUrl());
    }

    @After
    public void tearDown() throws Exception {
        weibo.close();
    }

    private ActivityController<SaveAndShareActivity> openScreen() {
        return Robolectric.buildActivity(SaveAndShareActivity.class,
                new Intent().putExtra("key_photo_path", photo)).setup();
    }

    @Test
    public void saveCopiesThePhotoIntoTheAlbumAndShareMoreSendsIt() throws Exception {
        ActivityController<SaveAndShareActivity> controller = openScreen();
        SaveAndShareActivity screen = controller.get();
        screen.findViewById(R.id.hintsave).performClick();
        TextView hint = screen.findViewById(R.id.photosavepathhint);
        waitFor(() -> hint.getText().length() > 0);

        // The album copy is named BCimg_ plus the current date and a counter; the first save in a
        // fresh directory gets 1.
        String name = "BCimg_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_1.jpg";
        assertEquals(name, hint.getText().toString());
        Bitmap saved = BitmapFactory.decodeFile(ImageUtils.getAppPhotoDir() + name);
        // The album copy has the same pixels as the temporary photo.
        assertEquals(decode(photo).getPixel(5, 5), saved.getPixel(5, 5));

        screen.findViewById(R.id.sharetomore).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // Share-more sends the temporary file itself as a JPEG stream.
        assertEquals(Uri.fromFile(new File(photo)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.back).performClick();
        // Back returns result code 11, and destroying the screen removes the temporary photo.
        assertEquals(11, shadowOf(screen).getResultCode());
        controller.pause().stop().destroy();
        assertFalse(new File(photo).exists());
    }

    @Test
    public void resultButtonsTellTheCallerWhatToDoNext() {
        SaveAndShareActivity beauty = openScreen().get();
        beauty.findViewById(R.id.continuebeauty).performClick();
        // Continue-beauty returns code 10 with select type 0.
        assertEquals(10, shadowOf(beauty).getResultCode());
        assertEquals(0, shadowOf(beauty).getResultIntent().getIntExtra("key_select_type", -1));

        SaveAndShareActivity camera = openScreen().get();
        camera.findViewById(R.id.continuecamera).performClick();
        assertEquals(BeautyCameraPreviewActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        // Continue-camera starts the camera preview itself and finishes this screen.
        assertTrue(camera.isFinishing());

        // Home before saving asks first; "not save" then leaves with result 10.
        SaveAndShareActivity home = openScreen().get();
        home.findViewById(R.id.home).performClick();
        idle();
        // The neutral button of the prompt is the "not save" choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(10, shadowOf(home).getResultCode());
        assertTrue(home.isFinishing());
    }

    private Activity openShareActivity(SaveAndShareActivity screen, int button) {
        screen.findViewById(button).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(photo, started.getStringExtra("file_path"));
        // The helper checks that the clicked button passed the photo as "file_path", then runs the
        // started intent as LoginFaceBookUsingActivity.
        return Robolectric.buildActivity(LoginFaceBookUsingActivity.class, started).setup().get();
    }

    @Test
    public void facebookGetsThePhotoWhenInstalledOtherwiseSaysItIsMissing() {
        SaveAndShareActivity screen = openScreen().get();
        Activity missing = openShareActivity(screen, R.id.sharetofacebook);
        // With no app installed for the package, the screen shows a toast and finishes without
        // sending anything.
        assertEquals(missing.getString(R.string.facebook_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing a package with that name in the shadow package manager makes the share go
        // ahead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        Activity share = openShareActivity(screen, R.id.sharetofacebook);
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send is aimed at that one package, not at a chooser.
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(photo)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.isFinishing());
    }

    @Test
    public void weiboShareUploadsTextAndSmallerPictureWithAValidToken() throws Exception {
        // A 2400x1600 photo checks that the upload is scaled down.
        photo = writePhoto(new File(photo), 2400, 1600, 0xFF4080C0);
        TokenInfo token = new TokenInfo();
        token.setAccessToken("token-1");
        // The token expires one hour (3600000 ms) from now, so it is still valid when the share
        // runs.
        token.setExpiresTime(System.currentTimeMillis() + 3600000);
        TokenStore.save(RuntimeEnvironment.getApplication(), token);
        SaveAndShareActivity screen = openScreen().get();

        screen.findViewById(R.id.sharetosina).performClick();
        String success = screen.getString(R.string.weibo_share_succeeded);
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        // The posted status text carries a store link.
        assertTrue(weibo.getStatuses().get(0).contains("play.google.com"));
        byte[] picture = weibo.getPictures().get(0);
        Bitmap sent = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        assertEquals(600, sent.getWidth());
        // The uploaded picture is a quarter of the photo on each side: 2400/4 = 600, 1600/4 = 400.
        assertEquals(400, sent.getHeight());
        assertEquals(2400, decode(photo).getWidth()); // the shown photo itself is left alone
    }

    @Test
    public void weiboShareWithoutTokenFailsAndSendsNothing() throws Exception {
        // With no stored token the share fails with a toast and nothing reaches the stub.
        TokenStore.clear(RuntimeEnvironment.getApplication());
        SaveAndShareActivity screen = openScreen().get();
        screen.findViewById(R.id.sharetosina).performClick();
        idle();
        assertEquals(screen.getString(R.string.weibo_share_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.getStatuses().isEmpty());
    }
}
