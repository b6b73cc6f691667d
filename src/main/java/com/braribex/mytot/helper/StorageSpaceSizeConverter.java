/*
 * Formats a byte count with decimal units (1000, not 1024). A size of at least one gigabyte uses
 * the resource-defined decimal pattern, and anything smaller is shown as whole megabytes.
 */
package com.braribex.mytot.helper;

import android.content.Context;

import com.braribex.mytot.R;

import java.text.DecimalFormat;

public class StorageSpaceSizeConverter {
    private DecimalFormat spaceSizeFormat;
    private Context context;

    public StorageSpaceSizeConverter(Context context) {
        this.context = context;
        this.spaceSizeFormat = new DecimalFormat(context.getString(R.string.storage_size_info_format));
    }

    public String convertSpaceSizeToString(long spaceSize) {
        // Integer division truncates before the gigabyte step. For example, 1,499,999,999 bytes
        // becomes 1499 MB and then 1.499 GB, and anything under 1,000,000 bytes shows as 0
        // megabytes.
        long megabyteSize = (spaceSize / 1000 / 1000);
        float gigabyteSize = megabyteSize / (float) 1000;

        if (gigabyteSize >= 1) {
            return spaceSizeFormat.format(gigabyteSize) + " " + context.getString(R.string.gigabyte_abbreviation_text);
        } else {
            return megabyteSize + " " + context.getString(R.string.megabyte_abbreviation_text);
        }
    }
}
