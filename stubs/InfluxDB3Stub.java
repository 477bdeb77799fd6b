// Stand-in for the InfluxDB 3 server in the tests: keeps written points, answers any query with all of them.
package stubs;

import com.linecorp.armeria.server.Server;
import com.linecorp.armeria.server.annotation.Post;
import com.linecorp.armeria.server.grpc.GrpcService;
import java.util.*;
import java.util.concurrent.*;
import org.apache.arrow.flight.*;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.*;
import org.apache.arrow.vector.types.*;
import org.apache.arrow.vector.types.pojo.*;

public class InfluxDB3Stub extends NoOpFlightProducer {

    // Each point: first tag key and value, first field key and value.
    private final List<String[]> points = new Vector<>();

    public static void main(String[] args) {
        InfluxDB3Stub stub = new InfluxDB3Stub();
        Server.builder().http(8181).annotatedService(stub).service(GrpcService.builder().addService(
                FlightGrpcUtils.createFlightService(new RootAllocator(), stub, null, Executors.newCachedThreadPool())
        ).build()).build().start().join();
    }

    @Post("/api/v2/write")
    public void write(String body) {
        for (String line : body.split("\n")) {
            // Keeps only the first tag and the first field of each line, and drops any timestamp.
            // Unlike InfluxDB 3, it does not handle escaped spaces or commas.
            String[] parts = line.split(" "), tag = parts[0].split("[,=]"), field = parts[1].split("[,=]");
            points.add(new String[] {tag[1], tag[2], field[0], field[1]});
        }
    }

    @Override
    public void getStream(CallContext context, Ticket ticket, ServerStreamListener listener) {
        // Column names come from the first stored point; the real server builds the schema from
        // the SQL query.
        VectorSchemaRoot root = VectorSchemaRoot.create(new Schema(List.of(
                new Field(points.get(0)[0], new FieldType(true, ArrowType.Utf8.INSTANCE, null,
                        Map.of("iox::column::type", "iox::column_type::tag")), null),
                Field.nullable(points.get(0)[2], new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE)))),
                new RootAllocator());
        for (int i = 0; i < points.size(); i++) {
            ((VarCharVector) root.getVector(0)).setSafe(i, points.get(i)[1].getBytes());
            ((Float8Vector) root.getVector(1)).setSafe(i, Double.parseDouble(points.get(i)[3]));
        }
        root.setRowCount(points.size());
        listener.start(root);
        listener.putNext();
        listener.completed();
    }
}
