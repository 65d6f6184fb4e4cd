package com.quadera.android.util;

import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.quadera.android.App;

import org.slf4j.LoggerFactory;

import java.io.File;

public final class Logger {

    public static org.slf4j.Logger xmppLog;
    public static org.slf4j.Logger consoleLog;
    public static org.slf4j.Logger exceptionLog;
    public static org.slf4j.Logger contactsLog;
    public static org.slf4j.Logger connectivityLog;

    private Logger() {
    }

    public static File getLogDir() {
        return new File(App.getInstance().getFilesDir(), "logs");
    }

    public static org.slf4j.Logger createFileLogger(String fileName, String filePattern, String name) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        String dir = getLogDir().getAbsolutePath();

        RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<ILoggingEvent>();
        appender.setContext(context);
        appender.setName(name);
        appender.setFile(dir + "/" + fileName);

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(context);
        rollingPolicy.setFileNamePattern(dir + "/" + filePattern);
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(3);
        rollingPolicy.setParent(appender);
        rollingPolicy.start();

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
        triggeringPolicy.setContext(context);
        triggeringPolicy.setMaxFileSize("1MB");
        triggeringPolicy.start();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} " + name + " %msg%n");
        encoder.start();

        appender.setRollingPolicy(rollingPolicy);
        appender.setTriggeringPolicy(triggeringPolicy);
        appender.setEncoder(encoder);
        appender.start();

        ch.qos.logback.classic.Logger logger = context.getLogger(name);
        logger.setAdditive(false);
        logger.setLevel(Level.DEBUG);
        logger.addAppender(appender);
        return logger;
    }

    public static void log(String message) {
        Log.d("Connectivity", message);
        if (connectivityLog != null) {
            connectivityLog.info(message);
        }
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
        if (consoleLog != null) {
            consoleLog.debug(tag + ": " + message);
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        if (consoleLog != null) {
            consoleLog.info(tag + ": " + message);
        }
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
        if (consoleLog != null) {
            consoleLog.warn(tag + ": " + message);
        }
    }

    public static void error(String tag, String message, Exception e) {
        Log.e(tag, message, e);
        if (exceptionLog != null) {
            exceptionLog.error(tag + ": " + message, e);
        }
    }
}
