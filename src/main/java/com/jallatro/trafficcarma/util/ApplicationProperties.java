package com.jallatro.trafficcarma.util;

import android.content.Context;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from the asset application.properties; a system property of the
 * same name overrides one (a host points the app at its servers so). A missing key reads as null;
 * the number getters then throw.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ApplicationProperties {
    private static final Logger log = LoggerFactory.getLogger(ApplicationProperties.class);
    static final String FILE_NAME = "application.properties";

    @RootContext
    protected Context context;

    private final Properties properties = new Properties();

    @AfterInject
    protected void load() {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            properties.load(in);
        } catch (IOException e) {
            log.error("Failed to read " + FILE_NAME, e);
        }
    }

    public String getProperty(String name) {
        return System.getProperty(name, properties.getProperty(name));
    }

    public int getIntProperty(String name) {
        return Integer.parseInt(getProperty(name).trim());
    }

    public Integer getIntegerProperty(String name) {
        String value = getProperty(name);
        return value == null ? null : Integer.valueOf(value.trim());
    }

    public float getFloatProperty(String name) {
        return Float.parseFloat(getProperty(name).trim());
    }
}
