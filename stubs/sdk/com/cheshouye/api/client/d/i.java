// Stand-in for the Cheshouye violation look-up SDK: the answer to one query, under the short
// name (com.cheshouye.api.client.d.i) and short members the app calls. The SDK can't be had here.
package com.cheshouye.api.client.d;

import java.util.List;

public class i {
    private final int status;
    private final List<h> records;

    public i(int status, List<h> records) {
        this.status = status;
        this.records = records;
    }

    /** status code; 2001 means the query was answered */
    public int a() {
        return status;
    }

    /** total points */
    public int b() {
        int sum = 0;
        for (h r : records) {
            sum += r.d();
        }
        return sum;
    }

    /** total fine in yuan */
    public int c() {
        int sum = 0;
        for (h r : records) {
            sum += r.e();
        }
        return sum;
    }

    /** number of violations */
    public int d() {
        return records.size();
    }

    /** the violations (h) */
    public List<h> e() {
        return records;
    }

    /** the answer as text, for the log */
    public String h() {
        return "{\"status\":" + status + ",\"count\":" + d() + ",\"total_score\":" + b()
                + ",\"total_money\":" + c() + "}";
    }
}
