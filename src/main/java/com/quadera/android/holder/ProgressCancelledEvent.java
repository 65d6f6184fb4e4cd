package com.quadera.android.holder;

public final class ProgressCancelledEvent {}
