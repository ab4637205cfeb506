/*
 * Holds a selected Province, City and Area with an id, plus a tree of provinces, each with cities,
 * each with areas, where every node has Name and id.
 */
package com.obvoto.careasy.bean;

import java.util.List;

public class  AddressDtailsEntity {
    public String Province;
    public String City;
    public String Area;
    public String id;
    public Data ProvinceItems;


    /**
     * Data and the entity classes are non-static inner classes, so creating them with new needs an
     * enclosing instance.
     */
    public class Data {
        public List<ProvinceEntity> Province;
    }

    public class ProvinceEntity {
        public String Name;
        public String id;
        public List<CityEntity> City;

        public class CityEntity {
            public String Name;
            public String id;
            public List<AreaEntity> Area;
        }

        public class AreaEntity {
            public String Name;
            public String id;
        }
    }
}
