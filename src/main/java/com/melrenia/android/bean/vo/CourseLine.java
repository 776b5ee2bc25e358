/*
 * Holds a course plan's route as parsed from JSON: two coordinate sequences, a list of integer
 * ticks and a list of planned ports, plus a plan string kept for local calculation. Every member
 * is a plain getter and setter pair with no checks, so any list stays null until it is set.
 */
package com.melrenia.android.bean.vo;

import java.util.List;

/**
 * 出课计划中航线JSON转换bean
 */
public class CourseLine {

    private List<SeaPathValue> passThrough;
    private List<SeaPathValue> path;
    /**
     * No relation to the other lists is enforced here, so its length need not match path or
     * passThrough.
     */
    private List<Integer> ticks;
    private List<SeaPort> plans;

    //本地计算数据需要的属性
    private String jsonPlan;

    /**
     * 航线途经点坐标序列(passThough),航线经过的节点,union(离岸点,目的港海域,目的泊位,起始港的出航点路径)
     */
    public List<SeaPathValue> getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(List<SeaPathValue> passThrough) {
        this.passThrough = passThrough;
    }

    /**
     * 全路径航线,包括地图上显示的航线
     */
    public List<SeaPathValue> getPath() {
        return path;
    }

    public void setPath(List<SeaPathValue> path) {
        this.path = path;
    }

    public List<Integer> getTicks() {
        return ticks;
    }

    public void setTicks(List<Integer> ticks) {
        this.ticks = ticks;
    }

    /**
     * @return 计划泊位坐标序列，即给定的泊位和离岸点的id
     */
    public List<SeaPort> getPlans() {
        return plans;
    }

    public void setPlans(List<SeaPort> plans) {
        this.plans = plans;
    }

    public String getJsonPlan() {
        return jsonPlan;
    }

    public void setJsonPlan(String jsonPlan) {
        this.jsonPlan = jsonPlan;
    }
}
