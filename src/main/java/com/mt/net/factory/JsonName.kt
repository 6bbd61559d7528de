package com.mt.net.factory

/**
 * The JSON name of a field, read by OkHttpFactory.FieldNameTranslator.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class JsonName(val value: String)
