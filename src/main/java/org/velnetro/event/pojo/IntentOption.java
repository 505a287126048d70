/*
 * Groups a title, an icon and an Intent as public fields, with no checks.
 */
package org.velnetro.event.pojo;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class IntentOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
