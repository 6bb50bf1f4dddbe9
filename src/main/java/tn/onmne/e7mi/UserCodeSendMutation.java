/*
 * Builds the GraphQL userCodeSend mutation from a non-null phone number and reads its reply, a
 * single ID scalar, into Data. Variables carries the number both as a map entry and as a
 * marshaller that writes it as mobilePhoneNumber. OperationRequestBodyComposer composes the
 * request body, and every parse overload ends at SimpleOperationResponseParser with Data.Mapper.
 * The reply field is not an object, so it is read and written as a custom scalar through
 * CustomType.ID. The ScalarTypeAdapters given to parse therefore decide how that value becomes a
 * String.
 */
package tn.onmne.e7mi;

import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

import type.CustomType;

/**
 * Asks the server to send a verification code to a phone number and reads back the id of that
 * verification, which userCodeSignIn later pairs with the code.
 */
public final class UserCodeSendMutation implements Mutation<UserCodeSendMutation.Data, UserCodeSendMutation.Data, UserCodeSendMutation.Variables> {
  /**
   * Fixed identifier returned by operationId(); it is a constant and is not computed from
   * QUERY_DOCUMENT at runtime.
   */
  public static final String OPERATION_ID =
      "6469049375b1870053aaed2311dfda87f160dfa22ded871e9bd477f0ed0784e9";

  /**
   * The mutation selects no subfields, so the whole reply is the bare scalar held in
   * Data.userCodeSend.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "mutation userCodeSend($mobilePhoneNumber: String!) {\n"
        + "  userCodeSend(mobilePhoneNumber: $mobilePhoneNumber)\n"
        + "}"
  );

  /**
   * One shared anonymous instance, returned by every call to name().
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "userCodeSend";
    }
  };

  private final UserCodeSendMutation.Variables variables;

  /**
   * Rejects null before Variables is built; an empty string is accepted here and left to the
   * server.
   */
  public UserCodeSendMutation(@NotNull String mobilePhoneNumber) {
    Utils.checkNotNull(mobilePhoneNumber, "mobilePhoneNumber == null");
    variables = new UserCodeSendMutation.Variables(mobilePhoneNumber);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public UserCodeSendMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<UserCodeSendMutation.Data> responseFieldMapper() {
    // Returns a new, stateless mapper on each call.
    return new UserCodeSendMutation.Data.Mapper();
  }

  @Override
  public UserCodeSendMutation.Data wrapData(UserCodeSendMutation.Data data) {
    // Data is used as the result type unchanged, so wrapping is the identity.
    return data;
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public Response<Data> parse(final BufferedSource source,
      @NotNull final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Every parse overload ends here; the adapters given are the ones that turn the ID value into
    // a String.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(final ByteString byteString,
      @NotNull final ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Copies the bytes into an okio Buffer so that the BufferedSource overload can read them.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(final BufferedSource source) throws IOException {
    // Falls back to ScalarTypeAdapters.DEFAULT for the ID field.
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public Response<Data> parse(final ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Sends the full query text rather than an auto-persisted query: autoPersistQueries is false
    // and withQueryDocument is true.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override
  public ByteString composeRequestBody() {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Passes the caller's flags through unchanged; the two other overloads are this call with
    // false and true.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * Mutable builder: the number is not checked until build(), and the last value set wins.
   */
  public static final class Builder {
    private String mobilePhoneNumber;

    Builder() {
    }

    public Builder mobilePhoneNumber(@NotNull String mobilePhoneNumber) {
      this.mobilePhoneNumber = mobilePhoneNumber;
      return this;
    }

    public UserCodeSendMutation build() {
      // Throws only if no number was set or it was set to null; an empty string gets through and
      // is rejected by the server.
      Utils.checkNotNull(mobilePhoneNumber, "mobilePhoneNumber == null");
      return new UserCodeSendMutation(mobilePhoneNumber);
    }
  }

  public static final class Variables extends Operation.Variables {
    private final String mobilePhoneNumber;

    /**
     * LinkedHashMap keeps insertion order, and transient leaves the map out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@NotNull String mobilePhoneNumber) {
      this.mobilePhoneNumber = mobilePhoneNumber;
      // The key must match $mobilePhoneNumber in QUERY_DOCUMENT and the name the marshaller
      // writes.
      this.valueMap.put("mobilePhoneNumber", mobilePhoneNumber);
    }

    @NotNull
    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view, so callers cannot change the variables sent.
      return Collections.unmodifiableMap(valueMap);
    }

    @NotNull
    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(@NotNull InputFieldWriter writer) throws IOException {
          writer.writeString("mobilePhoneNumber", mobilePhoneNumber);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * forCustomType ties the field to CustomType.ID, whose class name is java.lang.String. Its
     * argument is bound to the mobilePhoneNumber variable, and false marks the field as not
     * optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forCustomType("userCodeSend", "userCodeSend", new UnmodifiableMapBuilder<String, Object>(1)
        .put("mobilePhoneNumber", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "mobilePhoneNumber")
        .build())
      .build(), false, CustomType.ID, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * The id of the new verification, an ID! read as a String.
     */
    final @NotNull String userCodeSend;

    public Data(@NotNull String userCodeSend) {
      // Rejects a null reply value, so a userCodeSend that comes back null fails while the
      // response is read.
      this.userCodeSend = Utils.checkNotNull(userCodeSend, "userCodeSend == null");
    }

    public @NotNull String userCodeSend() {
      return this.userCodeSend;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // The cast is needed because $responseFields is typed as ResponseField; the entry was
          // built by forCustomType, so the cast holds.
          writer.writeCustom((ResponseField.CustomTypeField) $responseFields[0], userCodeSend);
        }
      };
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      @Override
      public Data map(ResponseReader reader) {
        // readCustomType returns Object, and the cast to String relies on the ID adapter producing
        // a String; a null value makes the Data constructor throw.
        final String userCodeSend = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[0]);
        return new Data(userCodeSend);
      }
    }
  }
}
