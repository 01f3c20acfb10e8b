/*
 * Holds a YyeyeSender's five settings: the encoding, the maximum message size, the byte encoder,
 * the topic name and a Properties set. Instances come from the nested Builder. Its setters record
 * values, and autoBuild checks that all five are present before calling the private constructor,
 * which checks for nulls again. Accessors return the stored references without copying. equals and
 * hashCode use all five values, so senders with the same settings match as map keys.
 */
package com.galnovex.cloud.sender;

import java.util.Properties;

import zipkin.reporter.BytesMessageEncoder;
import zipkin.reporter.Encoding;

final class AutoValue_YyeyeSender extends YyeyeSender {

  private final Encoding encoding;
  private final int messageMaxBytes;
  private final BytesMessageEncoder encoder;
  private final String topic;
  private final Properties properties;

  /**
   * Each reference argument must be non-null. The int size is stored unchecked, so zero or
   * negative values pass through.
   */
  private AutoValue_YyeyeSender(
      Encoding encoding,
      int messageMaxBytes,
      BytesMessageEncoder encoder,
      String topic,
      Properties properties) {
    if (encoding == null) {
      throw new NullPointerException("Null encoding");
    }
    this.encoding = encoding;
    this.messageMaxBytes = messageMaxBytes;
    if (encoder == null) {
      throw new NullPointerException("Null encoder");
    }
    this.encoder = encoder;
    if (topic == null) {
      throw new NullPointerException("Null topic");
    }
    this.topic = topic;
    if (properties == null) {
      throw new NullPointerException("Null properties");
    }
    this.properties = properties;
  }

  @Override
  public Encoding encoding() {
    return encoding;
  }

  @Override
  public int messageMaxBytes() {
    return messageMaxBytes;
  }

  @Override
  BytesMessageEncoder encoder() {
    return encoder;
  }

  @Override
  String topic() {
    return topic;
  }

  @Override
  Properties properties() {
    return properties;
  }

  @Override
  public String toString() {
    return "YyeyeSender{"
        + "encoding=" + encoding + ", "
        + "messageMaxBytes=" + messageMaxBytes + ", "
        + "encoder=" + encoder + ", "
        + "topic=" + topic + ", "
        + "properties=" + properties
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares any YyeyeSender through its accessors rather than its fields, so another subclass
    // with equal values also counts as equal.
    if (o instanceof YyeyeSender) {
      YyeyeSender that = (YyeyeSender) o;
      return this.encoding.equals(that.encoding())
          && this.messageMaxBytes == that.messageMaxBytes()
          && this.encoder.equals(that.encoder())
          && this.topic.equals(that.topic())
          && this.properties.equals(that.properties());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For each value, multiplies by 1000003 and then XORs in that value's hash. Overflow simply
    // wraps around, and every field contributes to the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= encoding.hashCode();
    h$ *= 1000003;
    h$ ^= messageMaxBytes;
    h$ *= 1000003;
    h$ ^= encoder.hashCode();
    h$ *= 1000003;
    h$ ^= topic.hashCode();
    h$ *= 1000003;
    h$ ^= properties.hashCode();
    return h$;
  }

  static final class Builder extends YyeyeSender.Builder {
    private Encoding encoding;
    /**
     * This is boxed so that null can mean "not yet set", which autoBuild reports as missing. A
     * plain int would silently default to 0.
     */
    private Integer messageMaxBytes;
    private BytesMessageEncoder encoder;
    private String topic;
    private Properties properties;
    Builder() {
    }
    /**
     * Copies all five values from an existing sender, so a variant only needs to reset the values
     * that differ.
     */
    Builder(YyeyeSender source) {
      this.encoding = source.encoding();
      this.messageMaxBytes = source.messageMaxBytes();
      this.encoder = source.encoder();
      this.topic = source.topic();
      this.properties = source.properties();
    }
    @Override
    public YyeyeSender.Builder encoding(Encoding encoding) {
      this.encoding = encoding;
      return this;
    }
    /**
     * Getter used by the parent builder. Reading it before encoding is set throws
     * IllegalStateException instead of returning null.
     */
    @Override
    public Encoding encoding() {
      if (encoding == null) {
          throw new IllegalStateException("Property \"encoding\" has not been set");
      }
      return encoding;
    }
    @Override
    public YyeyeSender.Builder messageMaxBytes(int messageMaxBytes) {
      this.messageMaxBytes = messageMaxBytes;
      return this;
    }
    @Override
    public YyeyeSender.Builder encoder(BytesMessageEncoder encoder) {
      this.encoder = encoder;
      return this;
    }
    @Override
    public YyeyeSender.Builder topic(String topic) {
      this.topic = topic;
      return this;
    }
    @Override
    public YyeyeSender.Builder properties(Properties properties) {
      this.properties = properties;
      return this;
    }
    /**
     * Uses the same guard as the encoding getter: reading properties before they are set throws.
     */
    @Override
    public Properties properties() {
      if (properties == null) {
          throw new IllegalStateException("Property \"properties\" has not been set");
      }
      return properties;
    }
    @Override
    public YyeyeSender autoBuild() {
      // Gathers every unset name into one error. For example, a builder lacking encoder and topic
      // fails with "Missing required properties: encoder topic".
      String missing = "";
      if (encoding == null) {
        missing += " encoding";
      }
      if (messageMaxBytes == null) {
        missing += " messageMaxBytes";
      }
      if (encoder == null) {
        missing += " encoder";
      }
      if (topic == null) {
        missing += " topic";
      }
      if (properties == null) {
        missing += " properties";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // messageMaxBytes is unboxed here. The check above ensures it is non-null, so unboxing
      // cannot throw.
      return new AutoValue_YyeyeSender(
          encoding,
          messageMaxBytes,
          encoder,
          topic,
          properties);
    }
  }

}
