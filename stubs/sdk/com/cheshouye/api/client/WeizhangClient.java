// Stand-in for the Cheshouye violation look-up SDK (com.cheshouye.api.client.WeizhangClient):
// the SDK and its server can't be had here. Provinces, cities and violation records come from the
// small tables below; a query is answered from them by plate number.
package com.cheshouye.api.client;

import com.cheshouye.api.client.d.d;
import com.cheshouye.api.client.d.e;
import com.cheshouye.api.client.d.h;
import com.cheshouye.api.client.d.i;
import com.cheshouye.api.client.json.ProvinceInfoJSON;

import java.util.ArrayList;
import java.util.List;

public class WeizhangClient {

    /** province id, province name */
    private static final Object[][] PROVINCES = {
            {1, "安徽"}, {2, "江苏"}, {3, "浙江"}, {4, "北京"},
    };

    /** province id, city id, plate prefix, city name */
    private static final Object[][] CITIES = {
            {1, 101, "皖A", "合肥"}, {1, 102, "皖B", "芜湖"}, {1, 103, "皖P", "宣城"}, {1, 104, "皖J", "黄山"},
            {2, 201, "苏A", "南京"}, {2, 202, "苏E", "苏州"},
            {3, 301, "浙A", "杭州"},
            {4, 401, "京", "北京"},
    };

    /** plate, time, place, violation, points, fine */
    private static final Object[][] RECORDS = {
            {"皖A12345", "2018-03-02 08:15", "合肥市长江西路与潜山路交口", "机动车不按交通信号灯指示通行", 6, 200},
            {"皖A12345", "2018-04-11 17:40", "合肥市金寨路高架", "机动车超过规定时速未达20%", 3, 100},
            {"皖B67890", "2018-05-20 10:05", "芜湖市中山北路", "机动车违反规定停放", 0, 150},
    };

    public static List<ProvinceInfoJSON> getProvinces() {
        List<ProvinceInfoJSON> list = new ArrayList<ProvinceInfoJSON>();
        for (Object[] p : PROVINCES) {
            list.add(new ProvinceInfoJSON((Integer) p[0], (String) p[1]));
        }
        return list;
    }

    /** The cities of one province; empty for an unknown province. */
    public static List<e> getCitys(int provinceId) {
        List<e> list = new ArrayList<e>();
        for (Object[] c : CITIES) {
            if ((Integer) c[0] == provinceId) {
                list.add(new e((Integer) c[1], (String) c[2], (String) c[3]));
            }
        }
        return list;
    }

    /** The city with this id, or null. */
    public static e getCity(int cityId) {
        for (Object[] c : CITIES) {
            if ((Integer) c[1] == cityId) {
                return new e(cityId, (String) c[2], (String) c[3]);
            }
        }
        return null;
    }

    /** The violations of the car's plate (status 2001); an unknown plate has none. */
    public static i getWeizhang(d carInfo) {
        String plate = carInfo.a() == null ? "" : carInfo.a().trim().toUpperCase();
        List<h> list = new ArrayList<h>();
        for (Object[] r : RECORDS) {
            if (r[0].equals(plate)) {
                list.add(new h((String) r[1], (String) r[2], (String) r[3], (Integer) r[4], (Integer) r[5]));
            }
        }
        return new i(2001, list);
    }
}
