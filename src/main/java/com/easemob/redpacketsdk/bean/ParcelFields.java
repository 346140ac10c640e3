/*
 * Both methods walk getFields() in the same sequence and skip static fields, so the Nth value read
 * back lands in the field it was written from. getFields() also returns public fields inherited
 * from superclasses.
 */
package com.easemob.redpacketsdk.bean;

import android.os.Parcel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Writes and reads a bean's public instance fields to and from a Parcel, in declaration order.
 */
final class ParcelFields {
    private ParcelFields() {
    }

    static void write(Object bean, Parcel dest) {
        try {
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // writeValue tags each value with its type, so int and boolean fields travel
                    // boxed and a null field is written as null.
                    dest.writeValue(field.get(bean));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T read(T bean, Parcel source) {
        try {
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    Object value = source.readValue(ParcelFields.class.getClassLoader());
                    // A null value is skipped, leaving the field as the new bean built it; boxed
                    // Integer or Boolean values are unboxed by field.set into int or boolean
                    // fields.
                    if (value != null) {
                        field.set(bean, value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return bean;
    }
}
