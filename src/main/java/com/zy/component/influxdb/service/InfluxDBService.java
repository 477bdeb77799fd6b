/*
 * Writes single points to InfluxDB through the injected client, each stamped ten seconds before
 * the current time, and runs SQL queries whose rows come back as ordered column-to-value maps.
 * Write failures reach the caller, while query failures return null, so callers must check for
 * null.
 */
package com.zy.component.influxdb.service;

import com.influxdb.v3.client.InfluxDBClient;
import com.influxdb.v3.client.Point;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InfluxDBService {

    private static final Logger logger = LoggerFactory.getLogger(InfluxDBService.class);
    /**
     * Injected by Spring; both methods depend on it being set.
     */
    @Autowired
    private InfluxDBClient influxDBClient;

    // 写入数据的方法
    public void writeData(String measurement, Map<String, String> tags, Map<String, Object> fields) {
        // 创建 Point 对象，设置测量数据
        Point point = Point.measurement(measurement).
                setTags(tags).
                setFields(fields).
                setTimestamp(Instant.now().minusSeconds(10));

        // Failures are logged and thrown to the caller.
        try {
            // 将 Point 写入数据库
            influxDBClient.writePoint(point);
        } catch (Exception e) {
            logger.error("Failed to write data to the database.");
            e.printStackTrace(); // 打印错误信息
            // Rethrown unchanged after logging, so the caller still sees the original failure.
            throw e;
        }
    }

    // 查询数据的方法
    public List<Map<String, Object>> queryData(String sql) {
        // Each row map is flattened into an alternating key, value array, e.g. {time=t, v=1}
        // becomes [time, t, v, 1]; try-with-resources closes the stream afterwards.
        try (Stream<Object[]> query = influxDBClient.queryRows(sql).map(row -> row.entrySet().stream().flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray())) {
            logger.info("查询数据：{}",query);
            List<Map<String, Object>> collect = query
                    .map(record -> {
                        Map<String, Object> map = new LinkedHashMap<>();
                        // Steps by two, pairing each even-index key with the following value;
                        // LinkedHashMap keeps the row's column order.
                        for (int i = 0; i < record.length; i += 2) {
                            map.put((String) record[i], record[i + 1]);
                        }
                        return map;
                    })
                    .collect(Collectors.toList());
            return collect;
        } catch (Exception e) {
            logger.error("Failed to query data from the database.");
            e.printStackTrace(); // 打印错误信息
            // Returns null rather than an empty list, so a failure differs from an empty result.
            return null;
        }
    }

}
