package devTools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.talnonor.R;
import com.talnonor.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The image cache rules the adapters rest on: a picture lives under folder/<last part of its URL>. */
public class ImageCacheTest extends AppTestCase {

    private static final String BASE = "https://localhost:8443";

    @Test
    public void downloadsAreCachedUnderTheirFileNameAndMasksAreSavedWhereFileExistLooks() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        myImageLoader loader = new myImageLoader(ctx);

        assertFalse(loader.fileExist("coupon1.png", "bizImages/101"));
        Bitmap original = loader.getBitmapUrlOrFile(BASE + "/bizImages/coupon1.png", "bizImages/101", 300, 188);
        assertNotNull(original);
        assertTrue(loader.fileExist("coupon1.png", "bizImages/101"));
        assertNull(loader.getBitmapUrlOrFile(BASE + "/bizImages/nothing.txt", "bizImages/101", 300, 188));

        assertNull(appHelpers.draw(null, "bizImages/101", "cup_t_coupon1.png", R.drawable.coupon_mask_full, ctx));
        appHelpers.draw(original, "bizImages/101", "cup_t_coupon1.png", R.drawable.coupon_mask_full, ctx);
        assertTrue(loader.fileExist("cup_t_coupon1.png", "bizImages/101"));
        assertNotNull(loader.getBitmapFromFolder("cup_t_coupon1.png", "bizImages/101", 300, 188));

        // a theme icon fetched ahead is the file DisplaySVG reads
        String svg = BASE + "/talnonor/templates/t1/info.svg";
        loader.SaveImageFromUrl(svg, "theme/t1");
        waitFor(() -> loader.fileExist("info.svg", "theme/t1"));
        final ImageView icon = new ImageView(ctx);
        loader.DisplaySVG(svg, "info.svg", icon, "theme/t1", "#4cc600", 26, 26);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        int px = Math.round(26 * ctx.getResources().getDisplayMetrics().density);
        assertEquals(px, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }
}
