/*
 * Describes a GraphQL query with no variables, for the Apollo client runtime, that fetches the
 * userMe object's identifier, score and score timestamp. Because there are no inputs, the builder
 * and constructor take nothing, and variables() returns the shared empty variables object. A reply
 * goes through the parse overloads to the library parser, which calls Data.Mapper, and that calls
 * UserMe.Mapper to read four fields. The same $responseFields arrays drive both reading and the
 * marshallers, so their index order must match the indices used in each method.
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

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

import type.CustomType;

public final class UserMeQuery implements Query<UserMeQuery.Data, UserMeQuery.Data, Operation.Variables> {
  public static final String OPERATION_ID =
      "d45342ce6c7adbaba0356397c79a0faaea0f2bd90694f08de4f64d1b17dcd2c1";

  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query UserMe {\n"
        + "  userMe {\n"
        + "    __typename\n"
        + "    currentIdentifier\n"
        + "    score\n"
        + "    scoreUpdatedAt\n"
        + "  }\n"
        + "}"
  );

  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "UserMe";
    }
  };

  /**
   * QUERY_DOCUMENT declares no variables, so the library's shared empty instance is used.
   */
  private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public Operation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<UserMeQuery.Data> responseFieldMapper() {
    return new UserMeQuery.Data.Mapper();
  }

  @Override
  public UserMeQuery.Data wrapData(UserMeQuery.Data data) {
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public Response<Data> parse(final BufferedSource source,
      @NotNull final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Every parse overload ends here. The ByteString forms wrap their bytes in a Buffer, and the
    // forms without adapters pass ScalarTypeAdapters.DEFAULT, before delegating.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(final ByteString byteString,
      @NotNull final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(final BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public Response<Data> parse(final ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @NotNull
  @Override
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Passes false for autoPersistQueries and true for withQueryDocument, so the body carries the
    // full query document. The three-argument overload below lets callers choose otherwise.
    return OperationRequestBodyComposer.compose(
        this,
        false,
        true,
        scalarTypeAdapters
    );
  }

  @NotNull
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public ByteString composeRequestBody() {
    return OperationRequestBodyComposer.compose(
        this,
        false,
        true,
        ScalarTypeAdapters.DEFAULT
    );
  }

  @NotNull
  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(
        this,
        autoPersistQueries,
        withQueryDocument,
        scalarTypeAdapters
    );
  }

  public static final class Builder {
    /**
     * Holds no fields, so build() has nothing to check and just returns a fresh query.
     */
    Builder() {
    }

    @NotNull
    public UserMeQuery build() {
      return new UserMeQuery();
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The arguments are null because userMe takes none. The false marks the field as non-optional,
     * matched by the null check in the Data constructor.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("userMe", "userMe", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final @NotNull UserMe userMe;

    public Data(@NotNull UserMe userMe) {
      this.userMe = Utils.checkNotNull(userMe, "userMe == null");
    }

    public @NotNull UserMe userMe() {
      return this.userMe;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes the nested object by delegating to UserMe's marshaller, which writes its four
          // fields.
          writer.writeObject($responseFields[0], userMe.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "userMe=" + userMe
        + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        return (this.userMe.equals(that.userMe));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Computed once per instance: h = 1 * 1000003 = 1000003, then XORed with userMe's hash.
      // Because userMe is final, a racing recomputation stores the same value.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= userMe.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Data.Mapper and reused for every response it maps.
       */
      final UserMe.Mapper userMeFieldMapper = new UserMe.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject hands a reader positioned on the userMe object to this callback, which
        // delegates to the nested mapper.
        final UserMe userMe = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<UserMe>() {
          @Override
          public UserMe read(ResponseReader reader) {
            return userMeFieldMapper.map(reader);
          }
        });
        return new Data(userMe);
      }
    }
  }

  public static class UserMe {
    /**
     * The index order is the contract: 0 is __typename, 1 is currentIdentifier, 2 is score read as
     * a double, and 3 is scoreUpdatedAt as the DATETIME custom scalar. The marshaller and the
     * Mapper use the same indices.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("currentIdentifier", "currentIdentifier", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("score", "score", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("scoreUpdatedAt", "scoreUpdatedAt", null, false, CustomType.DATETIME, Collections.<ResponseField.Condition>emptyList())
    };

    final @NotNull String __typename;

    final @NotNull String currentIdentifier;

    /**
     * A primitive double, so it takes no null check; the other three fields are checked in the
     * constructor.
     */
    final double score;

    final @NotNull String scoreUpdatedAt;

    public UserMe(@NotNull String __typename, @NotNull String currentIdentifier, double score,
        @NotNull String scoreUpdatedAt) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.currentIdentifier = Utils.checkNotNull(currentIdentifier, "currentIdentifier == null");
      this.score = score;
      this.scoreUpdatedAt = Utils.checkNotNull(scoreUpdatedAt, "scoreUpdatedAt == null");
    }

    public @NotNull String __typename() {
      return this.__typename;
    }

    public @NotNull String currentIdentifier() {
      return this.currentIdentifier;
    }

    public double score() {
      return this.score;
    }

    public @NotNull String scoreUpdatedAt() {
      return this.scoreUpdatedAt;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], currentIdentifier);
          writer.writeDouble($responseFields[2], score);
          // The cast is needed because the array is typed as ResponseField, while writeCustom
          // takes the CustomTypeField that forCustomType created at index 3.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], scoreUpdatedAt);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "UserMe{"
          + "__typename=" + __typename + ", "
          + "currentIdentifier=" + currentIdentifier + ", "
          + "score=" + score + ", "
          + "scoreUpdatedAt=" + scoreUpdatedAt
        + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UserMe) {
        UserMe that = (UserMe) o;
        // Scores are compared by their bit patterns, so NaN equals NaN and 0.0 differs from -0.0,
        // unlike ==. hashCode uses Double's hash, which follows the same rule, so equal objects
        // still hash alike.
        return (this.__typename.equals(that.__typename))
         && (this.currentIdentifier.equals(that.currentIdentifier))
         && (Double.doubleToLongBits(this.score) == Double.doubleToLongBits(that.score))
         && (this.scoreUpdatedAt.equals(that.scoreUpdatedAt));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Folds in four field hashes by multiply-then-XOR, with int overflow wrapping. For hashes t,
      // c, s and u this gives h = (((1000003 ^ t) * 1000003 ^ c) * 1000003 ^ s) * 1000003 ^ u.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= currentIdentifier.hashCode();
        h *= 1000003;
        h ^= Double.valueOf(score).hashCode();
        h *= 1000003;
        h ^= scoreUpdatedAt.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public static final class Mapper implements ResponseFieldMapper<UserMe> {
      @Override
      public UserMe map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String currentIdentifier = reader.readString($responseFields[1]);
        final double score = reader.readDouble($responseFields[2]);
        // The scalar adapter in use decides what readCustomType returns for DATETIME. The cast to
        // String holds only when that adapter yields a String.
        final String scoreUpdatedAt = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
        return new UserMe(__typename, currentIdentifier, score, scoreUpdatedAt);
      }
    }
  }
}
