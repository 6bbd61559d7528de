/*
 * Sends the first argument as-is to the query URL with postWithRetry, and relies on the base
 * execute for unpacking and building the result.
 */
package com.bramelio.plugin.core.task.net;

import com.bramelio.plugin.conf.UrlConfig;
import com.bramelio.plugin.core.task.TaskContext;

public final class QueryOrderTask extends BaseResponseTask {

	public QueryOrderTask(TaskContext taskContext) {
		super(taskContext);
	}

	@Override
	public final String send(String... params) {
		return postWithRetry(UrlConfig.getQueryUrl(), params[0]);
	}

}
