package com.mt.base

/**
 * Only manifest meta-data keys with this prefix are read as report module class names.
 */
const val REPORT_MODULE = "REPORT_MODULE_"
