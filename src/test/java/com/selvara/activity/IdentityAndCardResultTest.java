/*
 * Scans identity-card, face-check and name-card codes through the camera activity and checks the
 * screens they lead to. The face path runs through takeFacePhoto. The validate screen waits until
 * it holds a FACE_AUTH value, and a tap on its picture starts the recognizer with the code's face
 * token. The photo handed to the recognizer then yields the intent for the execute screen. That
 * screen checks the face at the server, then opens the identity card or shows a refusal dialog.
 * Tests also cover an empty token, leaving a screen before an answer arrives, and a code lacking
 * the token. Native graphics mode gives real pixel data for the PNG photos.
 */
package com.selvara.activity;

import static com.selvara.activity.ResultSupport.open;
import static com.selvara.activity.ResultSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.eventbus.message.S2iFaceResultMessage;
import com.selvara.presenter.S2iHistoryPresenter;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.GlobInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Identity card and face check, name card, as the camera screen opens them after the stand-in's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp", shadows = ShadowFaceFinder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityAndCardResultTest {

    /**
     * A JUnit rule, so each test gets its own backend, whose face images and decode records the
     * assertions use.
     */
    @Rule
    public final ResultSupport.Backend backend = new ResultSupport.Backend();
    private S2iCameraActivity camera;

    @Before
    public void setUp() throws Exception {
        camera = ResultSupport.camera();
    }

    @Test
    public void identityCardShowsTheHolderData() throws Exception {
        S2iNewDecIdentityCardActivity card = open(S2iNewDecIdentityCardActivity.class, scan(camera, "10000002"));
        assertEquals("Name: Li Lei; Card: 110101199001011234", ((TextView) card.findViewById(R.id.new_dec_DataContent)).getText().toString());
        // Opening the identity card stores one history record.
        assertEquals(1, new S2iHistoryPresenter().getAllHistoryData().size());
    }

    @Test
    public void faceCheckMatchesTheCardholderAtTheServiceAndOpensTheCard() throws Exception {
        // The server's face image for the demo token, turned as the phone's camera would deliver
        // it.
        Intent execute = takeFacePhoto(rotated(backend.server.faceImage("face-demo-0001")));
        S2iFaceExecuteActivity check = open(S2iFaceExecuteActivity.class, execute);
        // The face check at the service is asynchronous; this waits up to 5000 ms for the execute
        // screen to start its next activity.
        Intent next = AppTestSupport.nextStarted(check, 5000);
        S2iNewDecIdentityCardActivity card = open(S2iNewDecIdentityCardActivity.class, next);
        // The execute screen finishes itself once it has opened the card.
        assertTrue(check.isFinishing());
        assertEquals("holder:Li Lei", ((TextView) card.findViewById(R.id.new_dec_DataContent)).getText().toString());
    }

    @Test
    public void faceOfSomeoneElseIsRefused() throws Exception {
        // A QR image of other text stands for a face that does not match, so the refusal dialog
        // appears.
        S2iFaceExecuteActivity check = open(S2iFaceExecuteActivity.class, takeFacePhoto(StubServer.qrImage("someone else")));
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(check.getString(R.string.face_validation_failed_title),
                ((TextView) dialog.findViewById(R.id.location_tip_tv_title)).getText().toString());
        // After a refusal, no other screen is started.
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void faceCheckWithoutATokenOrLeftEarlySendsAndShowsNothing() throws Exception {
        Intent execute = takeFacePhoto(StubServer.qrImage("someone else"));
        S2iFaceResultMessage photo = EventBus.getDefault().getStickyEvent(S2iFaceResultMessage.class);
        // With an empty token, the execute screen finishes as soon as it opens.
        photo.setFaceToken("");
        S2iFaceExecuteActivity noToken = open(S2iFaceExecuteActivity.class, execute);
        assertTrue(noToken.isFinishing());
        // left before the service answers: the answer is dropped with the screen
        photo.setFaceToken("face-demo-0001");
        // The token is restored and the message posted again as sticky, so the second opening
        // reads it.
        EventBus.getDefault().postSticky(photo);
        // Closed right after opening, before the service can answer.
        ResultSupport.close(open(S2iFaceExecuteActivity.class, execute));
        // the refusal dialog would come within this time
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Scans the face-check code, gets the service token, taps the picture and lets the camera take the photo. */
    private Intent takeFacePhoto(byte[] photo) throws Exception {
        S2iFaceValidateActivity validate = open(S2iFaceValidateActivity.class, scan(camera, "10000004"));
        // Waits up to 5000 ms until the FACE_AUTH config value starts with "24.", before tapping
        // the picture.
        assertTrue(AppTestSupport.waitUntil(() -> GlobInfo.getConfigValue("FACE_AUTH", "").startsWith("24."), 5000));
        validate.findViewById(R.id.face_image_validate).performClick();
        Intent recognize = shadowOf(validate).getNextStartedActivity();
        // The recognizer receives the face token taken from the code's data.
        assertEquals("face-demo-0001", recognize.getStringExtra(S2iFaceRecognizationActivity.FACE_TOKEN));
        S2iFaceRecognizationActivity shooter = open(S2iFaceRecognizationActivity.class, recognize);
        // Hands over the photo bytes as the camera would; the recognizer then starts the execute
        // screen.
        shooter.receiveTakenImageData(photo);
        return shadowOf(shooter).getNextStartedActivity();
    }

    /** The picture as the phone's camera delivers it: turned a quarter left (the app turns it back). */
    private static byte[] rotated(byte[] png) throws Exception {
        // ImageIO decodes the PNG bytes into a BufferedImage, so it can be turned.
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(png));
        AffineTransform t = new AffineTransform();
        // Rotating by -90 degrees after a translation by the width maps a pixel (x, y) to (y,
        // width − x). For example, in a 200-by-100 image the corner (0, 0) lands at (0, 200), so
        // the 100-by-200 result stays in positive coordinates.
        t.translate(0, in.getWidth());
        t.rotate(-Math.PI / 2);
        // Nearest neighbour keeps pixel values exact, and a null destination lets the filter
        // create the right-sized image.
        BufferedImage out = new AffineTransformOp(t, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(in, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    @Test
    public void nameCardShowsFieldsDialsAndMailsAndIsSavedOnce() throws Exception {
        S2iNewNameCardActivity card = open(S2iNewNameCardActivity.class, scan(camera, "10000003"));
        RecyclerView list = card.findViewById(R.id.rv_card_list);
        List<String> details = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // each row: a title (or the name) over its detail (or the pinyin)
            ViewGroup texts = (ViewGroup) ResultSupport.find(list.getChildAt(i), TextView.class).getParent();
            details.add(((TextView) texts.getChildAt(1)).getText().toString());
        }
        // the name (with its pinyin) first, then company, department, position, phone, e-mail
        assertEquals(List.of("Li Lei", "Selvara Demo Co.", "R&D", "Engineer", "13800138000", "lilei@example.com"), details);
        // Row 0's first text is the name itself.
        assertEquals("Li Lei", ResultSupport.find(list.getChildAt(0), TextView.class).getText().toString());

        // Row 4, the phone row, starts a dial intent; row 5, the e-mail row, starts a mailto
        // intent.
        ResultSupport.find(list.getChildAt(4), ImageButton.class).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());
        ResultSupport.find(list.getChildAt(5), ImageButton.class).performClick();
        Intent mail = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:lilei@example.com", mail.getDataString());
        // The company row's action button is hidden.
        assertEquals(View.GONE, ResultSupport.find(list.getChildAt(1), ImageButton.class).getVisibility());

        // One history record for the name card.
        assertEquals(1, new S2iHistoryPresenter().getAllHistoryData().size());
    }

    @Test
    public void facePictureArrivingAfterTheUserLeftIsDropped() throws Exception {
        S2iFaceValidateActivity validate = open(S2iFaceValidateActivity.class, scan(camera, "10000004"));
        validate.findViewById(R.id.face_image_validate).performClick();
        S2iFaceRecognizationActivity shooter = open(S2iFaceRecognizationActivity.class, shadowOf(validate).getNextStartedActivity());
        // The recognizer is closed before the photo arrives, so the late picture below starts
        // nothing.
        ResultSupport.close(shooter);
        shooter.receiveTakenImageData(StubServer.qrImage("late"));
        assertNull(shadowOf(shooter).getNextStartedActivity());
    }

    @Test
    public void faceCheckCodeWithoutAFaceTokenStartsNothing() throws Exception {
        Intent intent = scan(camera, "10000004");
        // the code's data lacks the "face_token:" marker
        EventBus.getDefault().getStickyEvent(DetectResultMessage.class).getDecodersResponseModel().getNanogrid().setData("holder:Li Lei");
        S2iFaceValidateActivity validate = open(S2iFaceValidateActivity.class, intent);
        // With no token in the code's data, tapping the picture starts no recognizer.
        validate.findViewById(R.id.face_image_validate).performClick();
        assertNull(shadowOf(validate).getNextStartedActivity());
    }
}
