/*
 * Runs BackendClient against the per-class backend server. It checks the config fetched at start,
 * an upload whose returned URL serves the same bytes back, and a non-image upload that is refused
 * with the server's own message. Each test blocks on its result, through ConfigAwait or through
 * RxJava's blocking and test observers.
 */
package rennonix.com.photochecker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServerSetup;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rennonix.com.photochecker.model.retrofit_service.BackendConfig;
import rennonix.com.photochecker.model.retrofit_service.PhotoUploadResponse;

@RunWith(RobolectricTestRunner.class)
public class BackendClientTest extends BackendServerSetup {

    @Test
    public void configFetchedAtStartReachesTheGetters() throws Exception {
        // ConfigAwait drains the main looper until the relay holds a config; the static getters
        // below read that config.
        BackendConfig config = ConfigAwait.config();

        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", BackendClient.getOurAppsUrl());
        assertEquals(3, BackendClient.getAskToRateAppInterval());
        assertTrue(BackendClient.shouldShowSelfer());
        // The file leaves REWARDED_VIDEO_SEARCH_LINK_INTERVAL out: BackendConfig's default stays.
        assertEquals(new BackendConfig().getRewardedVideoSearchLinkInterval(), config.getRewardedVideoSearchLinkInterval());
    }

    @Test
    public void uploadedPictureAnswersItsUrlAndSearchResponse() throws Exception {
        File picture = File.createTempFile("picture", ".png");
        // Writes a real 30 by 20 black PNG, so the server accepts the file as an image.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picture);

        PhotoUploadResponse response = BackendClient.uploadImage(picture).blockingFirst();

        assertNotNull(response.getSearchResponse());
        try (InputStream served = new URL(response.getImgUrl()).openStream()) {
            // Byte-for-byte equality shows the server stores the upload and serves it back
            // unchanged.
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), served.readAllBytes()));
        }
    }

    @Test
    public void uploadThatIsNoImageIsRefusedWithTheServersMessage() throws Exception {
        File text = File.createTempFile("notes", ".png");
        // The name ends in .png but the content is text, so the refusal must come from the bytes
        // and not from the name.
        Files.write(text.toPath(), "not a picture".getBytes());

        BackendClient.uploadImage(text).test().awaitDone(10, TimeUnit.SECONDS)
                .assertError(e -> e instanceof ContentFilterException
                        && "The uploaded file is not an image".equals(e.getMessage()));
    }
}
