/*
 * Configures logback from the raw logback resource and wraps slf4j loggers in Log objects that
 * carry a unit-test flag.
 */
package com.sollevel.log;

import android.content.Context;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.sollevel.R;

import org.slf4j.LoggerFactory;

/**
 * Logger class: configures logback and hands out Log wrappers backed by slf4j
 */
public class Logger
{
    public static void init(Context context)
    {
        // The cast needs logback as the slf4j binding; any other binding throws
        // ClassCastException.
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        JoranConfigurator config = new JoranConfigurator();
        config.setContext(lc);

        try
        {
            config.doConfigure(context.getResources().openRawResource(R.raw.logback));
        }
        catch (JoranException e)
        {
            // A configuration error is only printed, and init still returns normally.
            e.printStackTrace();
        }
    }

    public static Log getLog(String name, boolean isUnitTest)
    {
        org.slf4j.Logger slf4jLogger = LoggerFactory.getLogger(name);

        // Each call returns a new wrapper.
        return new Log(slf4jLogger, isUnitTest);
    }
}
