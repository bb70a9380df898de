package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.faces.FaceData;

@RunWith(RobolectricTestRunner.class)
public class FacesAdapterTest {

    @Test
    public void oneSquareCellAFaceShowingThePlaceholderUntilItsImageLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacesAdapter adapter = new FacesAdapter(activity, new FaceData[] {new FaceData("a.png"), new FaceData("b.png")});
        GridView grid = new GridView(activity);
        assertEquals(2, adapter.getCount());

        // A null convertView makes a new square cell whose side is face_height in pixels.
        ImageView cell = (ImageView) adapter.getView(1, null, grid);
        int side = activity.getResources().getDimensionPixelSize(R.dimen.face_height);
        assertEquals(side, cell.getLayoutParams().width);
        assertEquals(side, cell.getLayoutParams().height);
        // Right after getView, the cell shows the empty_photo placeholder.
        assertEquals(R.drawable.empty_photo, shadowOf(cell.getDrawable()).getCreatedFromResId());
        // A cell passed back as convertView is reused for another position.
        assertSame(cell, adapter.getView(0, cell, grid));
    }
}
