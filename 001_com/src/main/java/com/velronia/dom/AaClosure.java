/*
 * Plain holder grouping a name, value, alias and short code given at construction.
 */
package com.velronia.dom;

class AaClosure {

    String alias , name, value;
    short code;

    public AaClosure(String name, String value, String alias, short code){
        this.name=name;
        this.value=value;
        this.alias=alias;
        this.code=code;
    }
}
