package com.common.app;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.common.app.common.util.HighlightUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// App (the manifest's application) is not in the build yet: a plain Application hosts the test until it is
@Config(application = android.app.Application.class)
public class BuildTest {

    @Test
    public void highlightsTheFirstMatchInTextFromTheAppsResources() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        tv.setText(R.string.app_name);
        HighlightUtils.setColorHighlight(tv, "App", 0xFFFF0000);
        Spanned text = (Spanned) tv.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(text.toString().indexOf("App"), text.getSpanStart(spans[0]));
        assertEquals(text.toString().indexOf("App") + 3, text.getSpanEnd(spans[0]));
    }
}
