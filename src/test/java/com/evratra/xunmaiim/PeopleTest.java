package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.personl.UpdateSexActivity;
import com.evratra.xunmaiim.activity.search.SearchPeopleActivity;
import com.evratra.xunmaiim.activity.search.SearchResultListActivity;
import com.evratra.xunmaiim.activity.shake.ShakeActivity;
import com.evratra.xunmaiim.baidu.BaiDuMapUtil;
import com.evratra.xunmaiim.entities.QYXUserEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import standin.J;
import standin.Store;

/** Search people by sex and area, and shake; both open from beside the add-friends entry. */
public class PeopleTest extends MeJobTest {
    /**
     * Creates an account and writes sex as a string (1 here for the boy choice, 0 for the girl)
     * and area as province-city-district joined by '-'.
     */
    private Store.User person(String phone, String name, int sex, String area) {
        Store.User u = newUser(phone, "secret1", name);
        J.put(u.profile, "sex", String.valueOf(sex));
        J.put(u.profile, "area", area);
        return u;
    }

    @Test
    public void searchBySexAndAreaThenOpenTheOneFound() {
        // The searcher is a plain account with neither sex nor area set.
        newUser("13850000001", "secret1", "阿明");
        // Only 阿伟 is expected: 小红 has the other sex and 小刚 another province, while 阿伟's city, 深圳市,
        // differs from the 东莞市 picked below.
        Store.User wei = person("13850000002", "阿伟", 1, "广东省-深圳市-南山区");
        person("13850000003", "小红", 0, "广东省-深圳市-福田区");
        person("13850000004", "小刚", 1, "浙江省-杭州市-西湖区");
        TabMenuActivity tabs = login("13850000001", "secret1");
        click(tabs, R.id.tab_contacts);
        click(tabs, R.id.search_people_tv);
        SearchPeopleActivity search = next(SearchPeopleActivity.class);
        click(search, R.id.choose_sex_layout);
        // The sex picker runs as a child activity of the search screen, and answer(search, sex)
        // brings its choice back before the area is picked.
        UpdateSexActivity sex = child(search, UpdateSexActivity.class);
        click(sex, R.id.update_sex_boy_layout);
        answer(search, sex);
        click(search, R.id.choose_area_layout);
        pickArea(search, "广东省", "东莞市");
        // The area field shows only province and city joined by '-', since only two levels were
        // picked.
        assertEquals("广东省-东莞市", text(search, R.id.area_tv));

        click(search, R.id.search_btn);
        ListView found = next(SearchResultListActivity.class).findViewById(R.id.discover_listview);
        // Results load asynchronously, so the wait is for an adapter that has at least one item.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        // row stays -1 until a user entity is met; non-user items are skipped, and assertTrue
        // fails if a second user appears.
        int row = -1;
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            Object item = found.getAdapter().getItem(i);
            if (item instanceof QYXUserEntity) {
                assertEquals("阿伟", ((QYXUserEntity) item).nickname);
                assertTrue(row < 0);
                row = i;
            }
        }
        tapRow(found, row);
        // The detail screen gets the chosen user's id as a string extra named cust_id.
        assertEquals(String.valueOf(wei.id), next(UserDetailActivity.class).getIntent().getStringExtra("cust_id"));
    }

    @Test
    public void shakeFindsWhoShookNearbyWithItsDistance() throws Exception {
        newUser("13850000005", "secret1", "阿明");
        Store.User hong = person("13850000006", "小红", 0, "");
        // Every media source reports a 300 ms duration, so playback can be prepared under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted and a GPS fix near 22.53, 113.93 is simulated, giving the shake
        // request a position to send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5333);
        here.setLongitude(113.9304);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer must be added to the shadow SensorManager before the shake screen
        // opens, or it has no sensor to register with.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        TabMenuActivity tabs = login("13850000005", "secret1");
        click(tabs, R.id.tab_contacts);
        click(tabs, R.id.shake_tv);
        ShakeActivity shake = next(ShakeActivity.class);
        View nobody = shake.findViewById(R.id.no_people_tv), someone = shake.findViewById(R.id.user_layout);
        // A reading of 30 on x counts as a shake; with nobody else shaking, the no-people view
        // shows and the user layout stays hidden.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 9.8f}).build());
        waitFor(() -> nobody.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, someone.getVisibility());

        // 小红 shakes about 111 m north of where the app reports me (its map coordinates).
        double[] me = BaiDuMapUtil.baiduToGaode(here.getLatitude(), here.getLongitude());
        call(hong, "Shake/Shake/shake?latitude=" + (me[0] + 0.001) + "&longitude=" + me[1]);
        // A second shake now finds 小红, and her name and the distance in whole metres replace the
        // no-people view.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 9.8f}).build());
        waitFor(() -> someone.getVisibility() == View.VISIBLE);
        assertEquals("小红", text(shake, R.id.name_tv));
        assertEquals("111米", text(shake, R.id.distance_tv));
        assertEquals(View.GONE, nobody.getVisibility());
    }
}
