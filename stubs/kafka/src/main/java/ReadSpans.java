import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;

import zipkin.Annotation;
import zipkin.BinaryAnnotation;
import zipkin.Codec;
import zipkin.Span;

/**
 * Reads a span topic from the beginning and prints each span the middleware sent (a Kafka record is a THRIFT
 * list of zipkin v1 spans): trace id, span id, name, kind, local and remote service, tags. Stops after 5 s
 * without new records.
 */
public class ReadSpans {

    public static void main(String[] args) {
        Properties props = new Properties();
        props.put("bootstrap.servers", args.length > 0 ? args[0] : "127.0.0.1:9092");
        String topic = args.length > 1 ? args[1] : "zipkin";
        try (KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(props, new ByteArrayDeserializer(), new ByteArrayDeserializer())) {
            List<TopicPartition> partitions = consumer.partitionsFor(topic, Duration.ofSeconds(10)).stream()
                    .map(p -> new TopicPartition(topic, p.partition())).collect(Collectors.toList());
            consumer.assign(partitions);
            consumer.seekToBeginning(partitions);
            int count = 0;
            for (ConsumerRecords<byte[], byte[]> records; !(records = consumer.poll(Duration.ofSeconds(5))).isEmpty(); ) {
                for (ConsumerRecord<byte[], byte[]> record : records) {
                    for (Span span : Codec.THRIFT.readSpans(record.value())) {
                        System.out.println(line(span));
                        count++;
                    }
                }
            }
            System.out.println(count + " spans on topic " + topic);
        }
    }

    static String line(Span span) {
        String kind = "", local = "", remote = "";
        for (Annotation a : span.annotations) {
            if (a.value.equals("cs") || a.value.equals("sr")) {
                kind = a.value.equals("cs") ? "CLIENT" : "SERVER";
            }
            if (a.endpoint != null) {
                local = a.endpoint.serviceName;
            }
        }
        Map<String, String> tags = new TreeMap<>();
        for (BinaryAnnotation b : span.binaryAnnotations) {
            if (b.type == BinaryAnnotation.Type.STRING) {
                tags.put(b.key, new String(b.value, StandardCharsets.UTF_8));
                local = b.endpoint != null ? b.endpoint.serviceName : local;
            } else if (b.endpoint != null && (b.key.equals("sa") || b.key.equals("ca"))) {
                remote = b.endpoint.serviceName;
            }
        }
        return String.format("trace=%s span=%016x name=%s kind=%s service=%s remote=%s tags=%s",
                span.traceIdString(), span.id, span.name, kind, local, remote, tags);
    }
}
