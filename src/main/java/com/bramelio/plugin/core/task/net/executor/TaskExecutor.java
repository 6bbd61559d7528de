package com.bramelio.plugin.core.task.net.executor;

import com.bramelio.plugin.core.task.dto.TaskMessage;

public interface TaskExecutor {

	/**
	 * What params holds, and in which order, is left to each implementation.
	 */
	TaskMessage execute(String... params);
}
