/*
 * Checks the helper converters and validators against fixed inputs and expected strings. Dates are
 * passed in explicitly, so ages and ranges do not depend on the day the test runs; only the
 * rate-app check is built from the current time. The runner uses a plain Application, so the app's
 * own start-up code is not run.
 */
package com.braribex.mytot.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.braribex.mytot.R;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.utils.FamilyRelationType;
import com.braribex.mytot.model.utils.UserRelationType;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The converters and validators that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelperRulesTest {
    /**
     * Shared context for string resources and shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void childAgeInDaysMonthsAndYears() {
        LocalDate birthday = new LocalDate(2020, 1, 10);
        // 10 to 27 January is 17 days, shown in days; on 10 February exactly one month has passed,
        // shown in the singular.
        assertEquals("17 days", ChildAgeConverter.dateToFeedChildAge(context, birthday, new DateTime(2020, 1, 27, 8, 0)));
        assertEquals("1 month", ChildAgeConverter.dateToFeedChildAge(context, birthday, new DateTime(2020, 2, 10, 8, 0)));
        // 10 January 2020 to 11 April 2022 is 2 years 3 months 1 day; the profile form drops the
        // leftover day.
        assertEquals("2 years 3 months", ChildAgeConverter.dateToProfileChildAge(context, birthday, new DateTime(2022, 4, 11, 8, 0)));
        // One day before the birthday gives the not-born text.
        assertEquals("Not born yet", ChildAgeConverter.dateToFeedChildAge(context, birthday, new DateTime(2020, 1, 9, 8, 0)));
        // With a null context the result is an empty string.
        assertEquals("", ChildAgeConverter.dateToFeedChildAge(null, birthday, new DateTime()));
    }

    @Test
    public void videoDurationAndStorageSizes() {
        // 3725000 ms is 3725 s, that is 62 min 5 s, with minutes not folded into hours; 9999 ms
        // shows 9 s, so part seconds are cut off, not rounded.
        assertEquals("62:05", VideoDurationConverter.convertToText(3725000L));
        assertEquals("00:09", VideoDurationConverter.convertToText(9999L));
        StorageSpaceSizeConverter sizes = new StorageSpaceSizeConverter(context);
        // Decimal units: 999,999,999 bytes is just under 1 GB and shows as whole megabytes, 999;
        // 2,500,000,000 bytes shows as 2.5 GB with one decimal place.
        assertEquals("999 MB", sizes.convertSpaceSizeToString(999_999_999L));
        assertEquals("2.5 GB", sizes.convertSpaceSizeToString(2_500_000_000L));
    }

    @Test
    public void momentDatesShortenWhatBothEndsShare() {
        MomentDateConverter converter = new MomentDateConverter(context);
        // Same day gives one date; same month gives the month and year once; different months in
        // one year keep the year once; different years write both dates in full.
        assertEquals("3 May 2024", converter.convertToString(moment(new DateTime(2024, 5, 3, 9, 0), new DateTime(2024, 5, 3, 18, 0))));
        assertEquals("3 - 9 May 2024", converter.convertToString(moment(new DateTime(2024, 5, 3, 9, 0), new DateTime(2024, 5, 9, 9, 0))));
        assertEquals("30 April - 9 May 2024", converter.convertToString(moment(new DateTime(2024, 4, 30, 9, 0), new DateTime(2024, 5, 9, 9, 0))));
        assertEquals("30 December 2023 - 2 January 2024", converter.convertToString(moment(new DateTime(2023, 12, 30, 9, 0), new DateTime(2024, 1, 2, 9, 0))));
    }

    /**
     * Two media dated at the moment's ends, the later one first, so the converter must find the
     * range whatever the list order; only id and date are set.
     */
    private static MomentModel moment(DateTime earliest, DateTime latest) {
        ArrayList<MediaModel> media = new ArrayList<>();
        media.add(new MediaModel(1, null, latest, null, 0));
        media.add(new MediaModel(2, null, earliest, null, 0));
        MomentModel moment = new MomentModel();
        moment.setMediaModels(media);
        return moment;
    }

    @Test
    public void relationTypes() {
        // OTHER maps to FAMILY while FRIEND stays FRIEND.
        assertEquals(UserRelationType.FAMILY, UserRelationConverter.convertFamilyRelationToUser(FamilyRelationType.OTHER));
        assertEquals(UserRelationType.FRIEND, UserRelationConverter.convertFamilyRelationToUser(FamilyRelationType.FRIEND));
    }

    @Test
    public void usernameAndPasswordChecks() {
        // TextInputLayout needs an AppCompat-themed context, so an activity is built only to host
        // it.
        TextInputLayout layout = new TextInputLayout(Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get());
        assertFalse(UserProfileValidator.validateUsername(context, "", layout));
        // The validator writes its message into the layout passed in; a valid username then sets
        // it back to null.
        assertEquals("Enter your e-mail.", String.valueOf(layout.getError()));
        assertFalse(UserProfileValidator.validateUsername(context, "anna.example.com", layout));
        assertTrue(UserProfileValidator.validateUsername(context, "anna@example.com", layout));
        assertNull(layout.getError());
        // Five characters fail and six pass.
        assertFalse(UserProfileValidator.validatePassword(context, "12345", layout));
        assertTrue(UserProfileValidator.validatePassword(context, "123456", layout));
        assertFalse(ChildProfileValidator.validateName(context, "", layout));
        assertTrue(ChildProfileValidator.validateName(context, "Mia", layout));
    }

    @Test
    public void rateAppIsAskedOnlyAfterEnoughDaysAndLaunches() {
        SharedPreferences preferences = context.getSharedPreferences("rate", Context.MODE_PRIVATE);
        // Fresh preferences, with no first-start time or launch count, give false.
        assertFalse(RateAppValidator.isNeedRate(context, preferences));
        // apply() updates the in-memory preferences at once, so the next call sees them; 10 days
        // since first start with 6 launches is enough to ask.
        preferences.edit().putLong(context.getString(R.string.preferences_first_start_datetime), new DateTime().minusDays(10).getMillis())
                .putInt(context.getString(R.string.preferences_app_launch_count), 6).apply();
        assertTrue(RateAppValidator.isNeedRate(context, preferences));
        // A rate prompt shown one day ago holds the question back.
        preferences.edit().putLong(context.getString(R.string.preferences_last_show_rate_datetime), new DateTime().minusDays(1).getMillis()).apply();
        assertFalse(RateAppValidator.isNeedRate(context, preferences));
        // With the last-shown time reset to 0, the stored rate status of true now keeps the answer
        // false.
        preferences.edit().putLong(context.getString(R.string.preferences_last_show_rate_datetime), 0)
                .putBoolean(context.getString(R.string.preferences_app_rate_status), true).apply();
        assertFalse(RateAppValidator.isNeedRate(context, preferences));
    }
}
