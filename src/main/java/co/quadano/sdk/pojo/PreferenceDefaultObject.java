/*
 * Holds default data and time limits that Gson reads from the snake_case keys data_limit and
 * time_limit.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreferenceDefaultObject{

/**
 * Both limits are boxed Integers that are null when their key is missing, so check them before
 * unboxing.
 */
@SerializedName("data_limit")
@Expose
private Integer dataLimit;
@SerializedName("time_limit")
@Expose
private Integer timeLimit;

public Integer getDataLimit() {
return dataLimit;
}

public void setDataLimit(Integer dataLimit) {
this.dataLimit = dataLimit;
}

public Integer getTimeLimit() {
return timeLimit;
}

public void setTimeLimit(Integer timeLimit) {
this.timeLimit = timeLimit;
}

}
