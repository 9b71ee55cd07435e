/*
 * Empty event DashboardFragment posts after background sound loading, triggering its own button
 * wiring.
 */
package com.pelnovel.htct.core.events;

public class SoundLoadCompletedEvent {}
