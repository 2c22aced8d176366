package com.ralvavan.dp.reader.gui.guidednavbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuidedNavigationBarsTest {

    /** Records each request as "name" and the sender it names. */
    static class Recorder implements RMNavigationBar.OnRMNavigationBarListener, RMDetectorBar.OnRMDetectorBarListener {
        List<String> calls = new ArrayList<String>();
        List<Object> senders = new ArrayList<Object>();

        private void call(String name, Object sender) {
            calls.add(name);
            senders.add(sender);
        }

        @Override public void goToPreviousRM(Object sender) { call("previous", sender); }
        @Override public void goToNextRM(Object sender) { call("next", sender); }
        @Override public void goToFirstRM(Object sender) { call("first", sender); }
        @Override public void goToInitialRM() { call("resume", null); }
        @Override public void decreaseZoom() { call("zoomOut", null); }
        @Override public void increaseZoom() { call("zoomIn", null); }
        @Override public void goToReflow() { call("reflow", null); }
        @Override public void closeBar(Object sender) { call("close", sender); }
    }

    private static Button buttonWithText(android.view.ViewGroup bar, Context context, int textId) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            Button button = (Button) bar.getChildAt(i);
            if (button.getText().toString().equals(context.getString(textId))) {
                return button;
            }
        }
        throw new AssertionError("no button " + context.getString(textId));
    }

    @Test
    public void navigationBarSendsMovesWithItselfAsSender() {
        Context context = RuntimeEnvironment.getApplication();
        RMNavigationBar bar = new RMNavigationBar(context, false);
        Recorder recorder = new Recorder();
        bar.setOnRMNavigationBarListener(recorder);

        buttonWithText(bar, context, com.ralvavan.dp.reader.R.string.afdpreader_rm_next).performClick();
        buttonWithText(bar, context, com.ralvavan.dp.reader.R.string.afdpreader_rm_zoom_in).performClick();
        buttonWithText(bar, context, com.ralvavan.dp.reader.R.string.afdpreader_rm_close).performClick();

        assertEquals("[next, zoomIn, close]", recorder.calls.toString());
        // The controller tells the bars apart by the sender
        assertSame(bar, recorder.senders.get(0));
        assertSame(bar, recorder.senders.get(2));

        bar.enableGoToNextRMButton(false);
        assertFalse(buttonWithText(bar, context, com.ralvavan.dp.reader.R.string.afdpreader_rm_next).isEnabled());
    }

    @Test
    public void rightToLeftBarsPutPreviousOnTheRight() {
        Context context = RuntimeEnvironment.getApplication();
        RMDetectorBar ltr = new RMDetectorBar(context, false);
        RMDetectorBar rtl = new RMDetectorBar(context, true);
        String previous = context.getString(com.ralvavan.dp.reader.R.string.afdpreader_rm_previous);

        assertEquals(previous, ((Button) ltr.getChildAt(0)).getText().toString());
        assertEquals(previous, ((Button) rtl.getChildAt(rtl.getChildCount() - 1)).getText().toString());

        Recorder recorder = new Recorder();
        rtl.setOnRMDetectorBarListener(recorder);
        rtl.getChildAt(rtl.getChildCount() - 1).performClick();
        assertEquals("[previous]", recorder.calls.toString());
        assertSame(rtl, recorder.senders.get(0));
    }
}
