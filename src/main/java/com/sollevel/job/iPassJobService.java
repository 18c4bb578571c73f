package com.sollevel.job;

import android.app.job.JobService;

/**
 * Base of the engine's JobScheduler services.
 */
public abstract class iPassJobService extends JobService
{
}
