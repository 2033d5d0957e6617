// Stand-in for Firebase JobDispatcher (a job scheduler, not rebuilt here): the job that is run.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
