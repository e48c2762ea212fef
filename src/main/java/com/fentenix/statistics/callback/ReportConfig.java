package com.fentenix.statistics.callback;

/**
 * The caller's report settings, kept by Statistics.init.
 */
public interface ReportConfig {
}
