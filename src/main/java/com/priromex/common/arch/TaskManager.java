/*
 * Tracks running ManagedTasks in a name-keyed map that is created on first use and guarded by one
 * lock. Registering a task names it, stores it and starts it. Each task removes itself by name
 * when it ends, so an absent or empty map means no tasks remain.
 */
package com.priromex.common.arch;

import java.util.HashMap;
import java.util.Map;

public class TaskManager {
	private HashMap<String,ManagedTask> taskList;
	private Object lock = new Object();
	public void addOperationTask(String name,ManagedTask task){
		task.setTaskName(name);
		synchronized(lock){
			if(this.taskList==null)this.taskList = new HashMap<String,ManagedTask>();
			// Reusing a name replaces the earlier entry; whichever task ends first removes that
			// name.
			this.taskList.put(name, task);
		}
		task.execute();		
	}
	
	public ManagedTask getTask(String name){
		synchronized(lock){
			if(this.taskList==null)return null;
			return this.taskList.get(name);
		}
		
	}
	
	public void removeTask(ManagedTask task){
		synchronized(lock){
			if(this.taskList!=null)this.taskList.remove(task.getTaskName());
		}
	}

	public boolean isAllTasksFinished(){
		synchronized(lock){
			if (this.taskList != null && this.taskList.size() > 0) {
				return false;
			}
			
			return true;
		}
	}
	
	public void cancelAllTasks(){
		ManagedTask[] tasks=null;
		synchronized(lock){
			if(this.taskList==null)return;
			if(this.taskList.size()>0){
				tasks = new ManagedTask[this.taskList.size()];
				int i = 0;
				for (Map.Entry<String, ManagedTask> taskEntry : this.taskList.entrySet()) {
					tasks[i++] = taskEntry.getValue();
				}
			}
			if(tasks==null)return;
		}	
		// Cancels a copy taken under the lock, since each task later removes itself from the map.
		for(int i=0;i<tasks.length;i++){
			tasks[i].cancel(true);
		}
	}
}
