/*
 * ArrayList of VCardTimestampChangedModel items under its own type name, adding no behavior of its
 * own.
 */
package com.quadera.android.holder;

import com.quadera.android.model.VCardTimestampChangedModel;

import java.util.ArrayList;

public final class VCardTimestampList extends ArrayList<VCardTimestampChangedModel> {}
