/*
 * Represents a named option or label, which may nest child options in data and carries a selector
 * flag.
 */
package com.common.app.network.response;

import java.util.List;

public class Option {

    public String id;
    public String name;
    public String star;
    public String desc;
    /**
     * data
     * 当前属于哪个栏目
     */
    public List<Option> data;
    //标签有两组，相亲选择：1为true,0为false
    public boolean selector;

    public Option(String name){
        this.name = name;
    }

}
