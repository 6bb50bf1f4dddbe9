/*
 * Describes a GraphQL query with no variables that fetches a list of log entries, each holding
 * __typename, teamName and at. On parsing, Data.Mapper reads the logs array and passes each
 * element to one shared Log.Mapper, which reads the three fields in the order of
 * Log.$responseFields. The Log and Data marshallers write the same fields back in that same order.
 * teamName and at are custom scalars read through ScalarTypeAdapters: teamName is kept as a plain
 * Object, while at is cast to String, so the adapter used for DATETIME must yield a String.
 * Request composition and parsing are handed to Apollo helpers.
 */
package tn.onmne.e7mi;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

import type.CustomType;

public final class LogsQuery implements Query<LogsQuery.Data, LogsQuery.Data, Operation.Variables> {
  /**
   * Returned by operationId() and given to the request composer, which can send it to identify the
   * query in place of, or together with, the document text.
   */
  public static final String OPERATION_ID = "cc4c46e4831ff96f0e380fb99b7abc1beabbae2db12350aa65f7275fca513b47";
  
  /**
   * __typename is requested explicitly so that every Log can hold it and write it back.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query logs {\n"
        + "  logs {\n"
        + "    __typename\n"
        + "    teamName\n"
        + "    at\n"
        + "  }\n"
        + "}");
  
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "logs";
    }
  };

  /**
   * The shared empty-variables constant, because the query takes no arguments.
   */
  private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public Operation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<LogsQuery.Data> responseFieldMapper() {
    return new LogsQuery.Data.Mapper();
  }

  /**
   * The Builder has no fields to set; build() only creates a new instance.
   */
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * Passes this query to the parser so that it can use responseFieldMapper() to turn the
   * response's data object into Data.
   */
  @Override
  public Response<LogsQuery.Data> parse(@NotNull BufferedSource source,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  /**
   * Copies the bytes into an okio Buffer and defers to the BufferedSource overload; the
   * one-argument overloads below add ScalarTypeAdapters.DEFAULT.
   */
  @Override
  public Response<LogsQuery.Data> parse(@NotNull ByteString byteString,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<LogsQuery.Data> parse(@NotNull BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public Response<LogsQuery.Data> parse(@NotNull ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  /**
   * With autoPersistQueries false and withQueryDocument true, the full document text goes into the
   * body.
   */
  @Override
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override
  public ByteString composeRequestBody() {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public LogsQuery.Data wrapData(@NotNull LogsQuery.Data data) {
    return data;
  }

  public static final class Builder {
    Builder() {
    }

    public LogsQuery build() {
      return new LogsQuery();
    }
  }

  public static class Log {
    /**
     * Array positions matter: the marshaller and the mapper use indexes 0, 1 and 2 for __typename,
     * teamName and at. All three fields are required, and the last two are custom scalars of types
     * NAMESCALAR and DATETIME.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("teamName", "teamName", null, false, CustomType.NAMESCALAR, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("at", "at", null, false, CustomType.DATETIME, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;

    /**
     * Typed as Object because the mapper keeps whatever the NAMESCALAR adapter returns, without
     * any cast.
     */
    final Object teamName;

    final String at;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Each argument passes through Utils.checkNotNull, so a missing field fails here instead of
     * later in equals or hashCode, which dereference all three fields.
     */
    public Log(@NotNull String __typename, @NotNull Object teamName, @NotNull String at) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.teamName = Utils.checkNotNull(teamName, "teamName == null");
      this.at = Utils.checkNotNull(at, "at == null");
    }

    public String __typename() {
      return this.__typename;
    }

    public Object teamName() {
      return this.teamName;
    }

    public String at() {
      return this.at;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // The custom fields are cast to CustomTypeField so that the writer can look up the
          // scalar adapter for each one.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[1], teamName);
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[2], at);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Log{"
          + "__typename=" + __typename + ", "
          + "teamName=" + teamName + ", "
          + "at=" + at
          + "}";
      }
      return $toString;
    }

    /**
     * Compares all three fields with equals; for teamName this means the equals of whatever type
     * the adapter produced.
     */
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Log) {
        Log that = (Log) o;
        return this.__typename.equals(that.__typename)
         && this.teamName.equals(that.teamName)
         && this.at.equals(that.at);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // For each field in turn, the hash is multiplied by 1000003 and then XORed with that field's
      // hash. The multiplications can overflow int, which simply wraps. The value is stored before
      // the flag is set, so a thread that sees the flag as true also sees the hash.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= teamName.hashCode();
        h *= 1000003;
        h ^= at.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Log> {
      @Override
      public Log map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // readCustomType converts the raw value with the adapter registered for NAMESCALAR.
        final Object teamName = (Object) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[1]);
        // Throws ClassCastException if the DATETIME adapter yields something other than a String.
        final String at = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[2]);
        return new Log(__typename, teamName, at);
      }
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The single field is a required list of log objects, read and written at index 0.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("logs", "logs", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Stores the list reference exactly as the mapper or the caller passed it.
     */
    final List<Log> logs;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Data(@NotNull List<Log> logs) {
      this.logs = Utils.checkNotNull(logs, "logs == null");
    }

    public List<Log> logs() {
      return this.logs;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // The writer hands the list back as a raw List, hence the unchecked cast; each entry is
          // then written through its own marshaller.
          writer.writeList($responseFields[0], logs, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Log $item : (List<Log>) items) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "logs=" + logs
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof LogsQuery.Data) {
        LogsQuery.Data that = (LogsQuery.Data) o;
        return this.logs.equals(that.logs);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Worked example: with an empty list, whose hashCode is 1, h = 1000003 ^ 1 = 1000002.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= logs.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<LogsQuery.Data> {
      /**
       * Created once per Data.Mapper and reused for every array element; it keeps no state between
       * calls.
       */
      final Log.Mapper logFieldMapper = new Log.Mapper();

      @Override
      public LogsQuery.Data map(ResponseReader reader) {
        // Reading is nested in three steps: readList walks the array, readObject enters each
        // element, and logFieldMapper builds a Log from that element's fields.
        final List<Log> logs = reader.readList($responseFields[0], new ResponseReader.ListReader<Log>() {
          @Override
          public Log read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Log>() {
              @Override
              public Log read(ResponseReader reader) {
                return logFieldMapper.map(reader);
              }
            });
          }
        });
        // The constructor's null check throws if the reader returned no list.
        return new LogsQuery.Data(logs);
      }
    }
  }
}
