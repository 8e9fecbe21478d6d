/*
 * Manages one NNTP session over a plain or TLS socket: the constructor connects and checks the
 * greeting, and later calls send commands and read status lines into the shared response buffer.
 * Single commands (GROUP, ARTICLE, HEAD, LIST, NEWGROUPS) retry after authenticating when the
 * server answers 480. Batched commands go through a pipelineX or readX call that writes several
 * lines at once and records pendingState and pendingCount. The matching finishX call must then run
 * once per queued command to consume each reply in order. Until a finishX call succeeds for a
 * command type, only one command of that type is sent per batch.
 */
package app.core;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;


/**
 * Keeps per-connection protocol state: the selected group and its article bounds, the kind and
 * number of pipelined replies still unread, and which command types may be pipelined.
 */
public class NntpConnection implements BigIntConstants, Icons
{

    protected final AppContext session;


    protected final BundleLoader bundleLoader;


    protected final LocaleProperties bundle;


    /**
     * Assigned in connect, either an SSLSocket or a plain Socket; quit and close act on whichever
     * was opened.
     */
    protected Socket socket;


    /**
     * Holds the most recent status line; every read overwrites it, so callers must take what they
     * need before the next command.
     */
    protected final ByteSegment response;
    protected final BufferedLineReader reader;
    protected final CrlfWriter writer;

    protected final NewsServer server;

    /**
     * Reused for each single command line, so building a command clears it first.
     */
    private final ByteArray command;
    /**
     * Null while no group is selected; the article getters return zero in that case.
     */
    private volatile String group;
    private long lastTime;
    private int articleCount;
    private long firstArticle;
    private long lastArticle;

    /**
     * Bit set of command types (1, 2, 4, 8, 32) whose last batched reply was accepted; a set bit
     * lets pipelineSend queue more than one command of that type.
     */
    private int state;
    /**
     * Code of the batch most recently written by pipelineSend; each finishX asserts it matches its
     * own type.
     */
    private int pendingState;
    /**
     * Number of replies still unread from the last pipelined batch; a new batch may start only
     * once it is back to zero.
     */
    private int pendingCount;
    /**
     * Lazily filled pool of line buffers, one per queued command, capped at the MAX_BUFFERS value
     * of 128 used in pipelineSend.
     */
    private final ByteArray[] lineBuffers;
    private final StringBatch stringBatch;
    private final StatCommand statBatch;
    private final OverLabel overviewBatch;
    private final XoverCommand overviewBuffer;
    private final XhdrHeader xhdrBuffer;
    private final HeadRequest headBatch;
    private final Segment rangeBuffer;
    /**
     * Single-slot argument array reused for formatting the generic error message with a response
     * code.
     */
    private final Object[] messageArgs;


    /**
     * Builds all buffers first, then wires the reader and writer, and calls connect last because
     * connect needs both streams set up; a rejected greeting makes construction throw.
     */
    public NntpConnection(AppContext session, NewsServer server)
        throws IOException
    {
        this.command      = new ByteArray(64);
        this.response     = new ByteSegment(1024);
        this.group        = null;
        this.lastTime     = 0L;
        this.state        = 0;
        this.pendingState = 0;
        this.pendingCount = 0;
        this.lineBuffers  = new ByteArray[128];
        this.stringBatch   = new StringBatch();
        this.statBatch     = new StatCommand();
        this.overviewBatch = new OverLabel();
        this.overviewBuffer = new XoverCommand();
        this.xhdrBuffer    = new XhdrHeader();
        this.headBatch     = new HeadRequest();
        this.rangeBuffer   = new Segment();
        this.messageArgs   = new Object[1];

        this.session       = session;
        this.server        = server;

        this.bundleLoader  = session.getBundles();
        this.bundle        = bundleLoader.getBundle("/bundles/zenrero");
        this.reader        = new BufferedLineReader();
        // The statistics object and the server are registered as listeners on the reader before
        // any data is read.
        reader.addListener(session.getStatistics());
        reader.addListener(server);
        this.writer        = new CrlfWriter();
        connect();
    }


    public NewsServer getServer()
    {
        return server;
    }


    public String getGroup()
    {
        return group;
    }


    /**
     * Synchronized together with getLastTime so a long value written by one thread is read whole
     * by another.
     */
    public synchronized void setLastTime(long lastTime)
    {
        this.lastTime = lastTime;
    }


    public synchronized long getLastTime()
    {
        return lastTime;
    }


    public ByteSegment getResponse()
    {
        return response;
    }


    public BufferedLineReader getReader()
    {
        return reader;
    }


    /**
     * Returns zero unless a GROUP command succeeded, since failed selections leave group null.
     */
    public int getArticleCount()
    {
        return (group != null) ? articleCount : 0;
    }


    public long getFirstArticle()
    {
        return (group != null) ? firstArticle : 0L;
    }


    public long getLastArticle()
    {
        return (group != null) ? lastArticle : 0L;
    }

    /**
     * Opens the socket, attaches its streams, and reads the server greeting; codes 200 and 201 are
     * accepted, any other code raises StorageException.
     */
    protected void connect()
        throws IOException
    {
        if (server.isSslEnabled())
        {
            // Uses the JVM default SSL socket factory, so the platform trust store decides which
            // certificates are accepted.
            SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault()
                           .createSocket(server.getName(), server.getPort());
            SSLParameters params = sslSocket.getSSLParameters();
            // a server named by its IP address has no host name to check
            if (!server.getName().matches("[0-9.]+|.*:.*"))
                params.setEndpointIdentificationAlgorithm("HTTPS");
            // The parameters are written back to the socket, otherwise the endpoint identification
            // set above would not take effect.
            sslSocket.setSSLParameters(params);
            socket = sslSocket;
        }
        else
            socket = new Socket(server.getName(), server.getPort());
        // The streams are bound before the greeting is read, since the server speaks first after
        // the connection opens.
        reader.setInput(socket.getInputStream());
        writer.setOutput(socket.getOutputStream());
        reader.readInto(response);
        // The status code is read with parseOctal and compared with the decimal NNTP codes below.
        int code = response.parseOctal();
        switch (code)
        {
        case 200:
        case 201:
            break;

        default:
            String message = response.getTail();
            // The server's own text after the code is preferred; a localized message is used only
            // when that text is empty.
            if (TextUtils.isEmpty(message))
            {
                switch (code)
                {
                case 400:
                    message = bundle.lookup("main.message.nntp.400");
                    break;

                case 500:
                    message = bundle.lookup("main.message.nntp.500");
                    break;

                case 501:
                    message = bundle.lookup("main.message.nntp.501");
                    break;

                case 503:
                    message = bundle.lookup("main.message.nntp.503");
                    break;

                default:
                    // Codes without a dedicated message are formatted into the generic error text
                    // with the numeric code as its only argument.
                    Object[] args = messageArgs;
                    args[0] = Integer.toString(code);
                    message = bundleLoader.format(bundle,
                                                  "main.message.err",
                                                  args);
                    break;
                }
            }
            throw new StorageException(message);
        }
    }


    /**
     * Performs the AUTHINFO USER and PASS exchange; returns at once when the server is not
     * configured for authentication.
     */
    public void authenticate()
        throws StorageException, DecodeException
    {
        if (!server.isAuthenticate())
            return;

        String user = server.getUserName();
        // A missing user name is rejected before anything is sent to the server.
        if (TextUtils.isEmpty(user))
            throw new DecodeException(
                              bundle.lookup("main.message.nntp.no_user_name"));
        ByteArray command = this.command;
        command.clear();
        command.append("AUTHINFO USER ");
        command.append(user);
        writer.writeLine(command);
        reader.readInto(response);
        // 281 means the user was accepted without a password, 381 asks for one, and anything else
        // is an authentication failure.
        switch (response.parseOctal())
        {
        case 281:
            return;

        case 381:
            break;

        default:
            String message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = bundle.lookup("main.message.nntp.auth_err");
            throw new StorageException(message);
        }

        command.clear();
        command.append("AUTHINFO PASS ");
        String password = server.getPassword();
        // A null password still sends the PASS line, with nothing after the space.
        if (password != null)
            command.append(password);
        writer.writeLine(command);
        reader.readInto(response);
        // Only 281 completes login; any other code raises StorageException, preferring the
        // server's text.
        switch (response.parseOctal())
        {
        case 281:
            break;

        default:
            String message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = bundle.lookup("main.message.nntp.502_auth");
            throw new StorageException(message);
        }
    }


    /**
     * Lombok's SneakyThrows lets the checked exceptions from writing, reading and authenticating
     * leave this method undeclared.
     */
    @SneakyThrows
    public void selectGroup(String group)
    {
        // Selecting the group already current, compared case-insensitively and null-safely, sends
        // nothing and keeps the cached counts.
        if (TextUtils.equalsIgnoreCaseNullSafe(group, this.group))
            return;
        // State is cleared before the command is sent, so any failure below leaves no group
        // selected and the getters return zero.
        this.articleCount = 0;
        this.firstArticle = 0L;
        this.lastArticle = 0L;
        this.group = null;
        ByteArray command = this.command;
        // retries once after authenticating when the server answers 480
        for (int n = 0;; n++)
        {
            command.clear();
            command.append("GROUP ");
            command.append(group);
            writer.writeLine(command);
            reader.readInto(response);
            // 211 selects the group, 411 means it does not exist, and 480 asks for login; on a
            // second 480 the loop gives up.
            switch (response.parseOctal())
            {
            case 211:
                this.group = group;
                try
                {
                    this.articleCount = response.readInt();
                    // The mask reads the parsed int as unsigned 32 bits, so a value parsed as -1
                    // becomes 4294967295 instead of a negative article number.
                    this.firstArticle = response.readInt() & 0xffffffffL;
                    this.lastArticle = response.readInt() & 0xffffffffL;
                }
                catch (NumberFormatException ex)
                {
                    throw new DecodeException("Invalid response: " + response);
                }
                return;

            case 411:
                String message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = group + ": no such newsgroup";
                throw new DecodeException(message);

            case 480:
                if (n == 1)
                {
                    message = response.getTail();
                    if (TextUtils.isEmpty(message))
                        message = "Unable to connect to " + server.getName() +
                                  ": Invalid Authentication Info.";
                    throw new StorageException(message);
                }
                // The break leaves only the switch, so the loop sends GROUP again with n now 1.
                authenticate();
                break;

            default:
                message = response.getTail();
                throw new StorageException(message);
            }
        }
    }


    /**
     * Queues GROUP commands for commands[fromIndex..fromIndex+count) and returns how many were
     * sent; the caller must call finishGroup that many times before any other batch.
     */
    public int pipelineStrings(String[] commands, int fromIndex, int count)
        throws IOException
    {
        assert count > 0: count;
        assert fromIndex + count <= commands.length: fromIndex + " " + count;
        // A new batch may only start after every reply of the previous one has been consumed.
        assert pendingCount == 0 : pendingCount;

        stringBatch.load(commands, fromIndex, count);
        int nQueued = pipelineSend(stringBatch);
        assert (nQueued <= count) : nQueued + " " + count;
        return nQueued;
    }


    /**
     * Consumes one reply of a pipelined GROUP batch and pairs it with the next group name from
     * stringBatch, in the order they were sent.
     */
    public void finishGroup()
        throws IOException
    {
        assert (pendingState == 1) : pendingState;
        assert (pendingCount > 0) : pendingCount;

        reader.readInto(response);
        --pendingCount;
        // The batch yields names in send order, which matches the order the server answers them.
        String group = stringBatch.next();
        int nRespCode = response.parseOctal();
        // A 480 is retried only when it is the last pending reply; with replies still unread,
        // resending would interleave answers, so it falls through to the 480 case below.
        if ((nRespCode == 480) && (pendingCount == 0))
        {
            authenticate();
            // Resends just this group as a batch of one, which sets pendingCount to 1 so the
            // decrement after the read returns it to zero.
            stringBatch.load(new String[] { group }, 0, 1);
            pipelineSend(stringBatch);
            reader.readInto(response);
            --pendingCount;
            nRespCode = response.parseOctal();
        }

        switch (nRespCode)
        {
        case 211:
            this.group = group;
            // A success marks GROUP as safe to pipeline, so the next pipelineStrings call may send
            // several commands at once.
            setState(1, true);
            try
            {
                this.articleCount = response.readInt();
                this.firstArticle = response.readInt() & 0xffffffffL;
                this.lastArticle = response.readInt() & 0xffffffffL;
            }
            catch (NumberFormatException ex)
            {
                throw new DecodeException("Invalid response: " + response);
            }
            return;

        case 411:
            String message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = group + ": no such newsgroup";
            // A missing group is still a valid reply, so pipelining stays enabled even though an
            // exception is thrown.
            setState(1, true);
            throw new DecodeException(message);

        case 480:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "Unable to connect to " + server.getName() +
                          ": Invalid Authentication Info.";
            // Protocol failures clear the GROUP bit, which makes later batches send one command at
            // a time again.
            setState(1, false);
            throw new StorageException(message);

        default:
            message = response.getTail();
            setState(1, false);
            throw new StorageException(message);
        }
    }


    /**
     * Queues STAT commands for the given message ids and returns the number sent; finishStat must
     * be called that many times.
     */
    public int pipelineStat(ByteArray[] ids, int fromIndex, int count)
        throws IOException
    {
        assert count > 0: count;
        assert fromIndex + count <= ids.length: fromIndex + " " + count;
        assert pendingCount == 0 : pendingCount;

        statBatch.load(ids, fromIndex, count);
        int nQueued = pipelineSend(statBatch);
        assert (nQueued <= count) : nQueued + " " + count;
        return nQueued;
    }


    /**
     * Consumes one pipelined STAT reply and reports whether the article exists: true for 223,
     * false for 430.
     */
    public boolean finishStat()
        throws IOException
    {
        assert (pendingState == 8) : pendingState;
        assert (pendingCount > 0) : pendingCount;

        reader.readInto(response);
        --pendingCount;
        ByteArray id = statBatch.next();
        int nRespCode = response.parseOctal();
        // Same single-retry rule as finishGroup: re-authentication and resending happen only when
        // no other STAT replies are still pending.
        if ((nRespCode == 480) && (pendingCount == 0))
        {
            authenticate();
            statBatch.load(new ByteArray[] { id }, 0, 1);
            pipelineSend(statBatch);
            reader.readInto(response);
            --pendingCount;
            nRespCode = response.parseOctal();
        }

        switch (nRespCode)
        {
        case 223:
            setState(8, true);
            return true;

        // 430 is a normal "no such article" answer, so the STAT bit stays set.
        case 430:
            setState(8, true);
            return false;

        case 480:
            String message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "Unable to connect to " + server.getName() +
                          ": Invalid Authentication Info.";
            setState(8, false);
            throw new StorageException(message);

        default:
            message = response.getTail();
            setState(8, false);
            throw new StorageException(message);
        }
    }


    /**
     * Queues HEAD commands for the given message ids and returns the number sent; finishHead must
     * be called that many times.
     */
    public int pipelineHead(ByteArray[] ids, int fromIndex, int count)
        throws IOException
    {
        assert count > 0: count;
        assert fromIndex + count <= ids.length: fromIndex + " " + count;
        assert pendingCount == 0 : pendingCount;

        headBatch.load(ids, fromIndex, count);
        int nQueued = pipelineSend(headBatch);
        assert (nQueued <= count) : nQueued + " " + count;
        return nQueued;
    }


    /**
     * Consumes one pipelined HEAD status line; only the status line is read here, so after a 221
     * the header lines are left in the reader for the caller.
     */
    public boolean finishHead()
        throws IOException
    {
        assert (pendingState == 32) : pendingState;
        assert (pendingCount > 0) : pendingCount;

        reader.readInto(response);
        --pendingCount;
        ByteArray id = headBatch.next();
        int nRespCode = response.parseOctal();
        if ((nRespCode == 480) && (pendingCount == 0))
        {
            authenticate();
            headBatch.load(new ByteArray[] { id }, 0, 1);
            pipelineSend(headBatch);
            reader.readInto(response);
            --pendingCount;
            nRespCode = response.parseOctal();
        }

        switch (nRespCode)
        {
        case 221:
            setState(32, true);
            return true;

        // Both 423 and 430 mean the article is absent; they return false and keep HEAD pipelining
        // enabled.
        case 423:
        case 430:
            setState(32, true);
            return false;

        case 480:
            String message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "Unable to connect to " + server.getName() +
                          ": Invalid Authentication Info.";
            setState(32, false);
            throw new StorageException(message);

        default:
            message = response.getTail();
            setState(32, false);
            throw new StorageException(message);
        }
    }


    /**
     * Queues overview commands for the ranges from fromIndex on and fills results with the queued
     * ranges; finishOverview is then called once per returned command.
     */
    public int readOverview(RangeMap ranges,
                            int fromIndex,
                            ResultList results)
        throws IOException
    {
        return readArticles(ranges, fromIndex, results, overviewBuffer);
    }


    /**
     * Reads one overview status line; 224 enables pipelining for this type, and every other code
     * disables it and throws.
     */
    public void finishOverview()
        throws StorageException, DecodeException
    {
        assert (pendingState == 2) : pendingState;
        assert (pendingCount > 0) : pendingCount;

        reader.readInto(response);
        --pendingCount;

        // Only the status line is consumed; after 224 the overview lines remain in the reader for
        // the caller.
        int responseCode = response.parseOctal();
        switch (responseCode)
        {
        case 224:
            setState(2, true);
            return;

        case 412:
            String message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "No newsgroup/article has been selected";
            setState(2, false);
            throw new DecodeException(message);

        case 420:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "no current article has been selected";
            setState(2, false);
            throw new DecodeException(message);

        case 500:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "XOVER command not understood";
            setState(2, false);
            throw new DecodeException(message);

        case 501:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "XOVER command not supported";
            setState(2, false);
            throw new DecodeException(message);

        case 502:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "no permission";
            setState(2, false);
            throw new DecodeException(message);

        default:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = Integer.toString(responseCode) + " error.";
            setState(2, false);
            throw new StorageException(message);
        }
    }


    /**
     * Sets the header name on the shared XHDR buffer before queuing, so every command in this
     * batch asks for the same header.
     */
    public int readXhdr(RangeMap ranges,
                        String header,
                        int fromIndex,
                        ResultList results)
        throws IOException
    {
        xhdrBuffer.setHeader(header);
        return readArticles(ranges, fromIndex, results, xhdrBuffer);
    }


    /**
     * Reads one XHDR status line; 221 enables pipelining for this type, and every other code
     * disables it and throws.
     */
    public void finishXhdr()
        throws StorageException, DecodeException
    {
        assert (pendingState == 4) : pendingState;
        assert (pendingCount > 0) : pendingCount;

        reader.readInto(response);
        --pendingCount;

        int responseCode = response.parseOctal();
        switch (responseCode)
        {
        // Only the status line is read here; the header data lines that follow stay in the reader.
        case 221:
            setState(4, true);
            return;

        case 412:
            String message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "No newsgroup has been selected";
            setState(4, false);
            throw new DecodeException(message);

        case 420:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "No article has been selected";
            setState(4, false);
            throw new DecodeException(message);

        case 430:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "No such article";
            setState(4, false);
            throw new DecodeException(message);

        case 500:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "XHDR command not understood";
            setState(4, false);
            throw new DecodeException(message);

        case 501:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "XHDR command not supported";
            setState(4, false);
            throw new DecodeException(message);

        case 502:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = "no permission";
            setState(4, false);
            throw new DecodeException(message);

        default:
            message = response.getTail();
            if (TextUtils.isEmpty(message))
                message = Integer.toString(responseCode) + " error.";
            setState(4, false);
            throw new StorageException(message);
        }
    }


    /**
     * Requests an article by number within the currently selected group.
     */
    public void fetchArticle(long number)
    {
        requestArticle(number, null);
    }


    /**
     * Passes 0 as the number; requestArticle ignores it whenever the id is non-empty.
     */
    public void fetchArticle(ByteArray id)
    {
        requestArticle(0L, id);
    }

    // the message id is used when given, the article number otherwise
    @SneakyThrows
    public void requestArticle(long number, ByteArray id)
    {
        // Each pass rebuilds and resends the command, which is needed because authenticate reuses
        // the same command buffer.
        for (int n = 0;; n++)
        {
            this.command.clear();
            this.command.append("ARTICLE ");
            if ((id != null) && (id.length() > 0))
                this.command.append(id);
            else
                this.command.appendNumber(number);
            writer.writeLine(this.command);
            reader.readInto(this.response);

            // Only 220 succeeds, and it leaves the article text in the reader for the caller to
            // consume.
            int nRespCode = response.parseOctal();
            switch (nRespCode)
            {
            case 220:
                return;

            case 412:
                String message = response.getTail();
                if (message == null)
                    message = "No newsgroup/article has been selected";
                throw new DecodeException(message);

            case 420:
                message = response.getTail();
                if (message == null)
                    message = "No newsgroup/article has been selected";
                throw new DecodeException(message);

            case 423:
                message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = "No such article in this newsgroup";
                throw new DecodeException(message);

            case 430:
                message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = "No such article in this newsgroup";
                throw new DecodeException(message);

            case 480:
                // authenticate runs before the count check, so with n at 0 or 1 the command is
                // resent; a third 480 still authenticates and then throws.
                authenticate();
                if (n < 2)
                    continue;
                message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = bundle.lookup("main.message.nntp.auth_err");
                throw new DecodeException(message);

            case 502:
                message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = "Service unavailable";
                throw new StorageException(message);

            default:
                message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = Integer.toString(nRespCode) + " error.";
                throw new StorageException(message);
            }
        }
    }


    /**
     * Requests a header block by article number within the selected group.
     */
    public void fetchHead(long number)
    {
        requestHead(number, null);
    }


    /**
     * Passes 0 as the number; requestHead uses the id whenever it is non-empty.
     */
    public void fetchHead(ByteArray id)
    {
        requestHead(0L, id);
    }

    @SneakyThrows
    public void requestHead(long number, ByteArray id)
    {
        // Mirrors requestArticle with HEAD; a 221 leaves the header lines in the reader.
        for (int n = 0;; n++)
        {
            this.command.clear();
            this.command.append("HEAD ");
            if ((id != null) && (id.length() > 0))
                this.command.append(id);
            else
                this.command.appendNumber(number);
            writer.writeLine(this.command);
            reader.readInto(this.response);

            int nRespCode = response.parseOctal();
            switch (nRespCode)
            {
            case 221:
                return;

            case 412:
                String message = response.getTail();
                if (message == null)
                    message = "No newsgroup/article has been selected";
                throw new DecodeException(message);

            case 420:
                message = response.getTail();
                if (message == null)
                    message = "No newsgroup/article has been selected";
                throw new DecodeException(message);

            case 423:
                message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = "No such article in this newsgroup";
                throw new DecodeException(message);

            case 430:
                message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = "No such article in this newsgroup";
                throw new DecodeException(message);

            case 480:
                authenticate();
                if (n < 2)
                    continue;
                message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = bundle.lookup("main.message.nntp.auth_err");
                throw new DecodeException(message);

            case 502:
                message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = "Service unavailable";
                throw new StorageException(message);

            default:
                message = response.getTail();
                if (TextUtils.isEmpty(message))
                    message = Integer.toString(nRespCode) + " error.";
                throw new StorageException(message);
            }
        }
    }


    /**
     * Sends QUIT and waits briefly for the answer, then always closes the streams and socket, even
     * if the exchange fails.
     */
    public void quit()
    {
        if ((writer != null) && (reader != null) && (socket != null))
        {
            // Switching the reader to non-blocking and capping socket reads at 4000 ms keep
            // shutdown from hanging on a server that does not answer.
            reader.setBlocking(false);
            try
            {
                socket.setSoTimeout(4000);
                writer.writeLine("QUIT", true);
                reader.readInto(response);
            }
            catch (IOException ignore)
            {
            }
        }
        close();
    }


    /**
     * Closes the reader and writer quietly and ignores errors from closing the socket, so it can
     * be called after a failed exchange.
     */
    public void close()
    {
        FileUtils.closeQuietly(reader);
        FileUtils.closeQuietly(writer);
        try
        {
            socket.close();
        }
        catch (IOException ignore)
        {
        }
    }

    @Override
    public String toString()
    {
        return super.toString();
    }


    /**
     * Sends LIST and returns on 215 after consuming only the status line, leaving the group list
     * in the reader for the caller.
     */
    public void listGroups()
        throws IOException
    {
        // Allows one retry: a 480 with n at 0 authenticates and loops, and a second 480 throws
        // with the localized message.
        for (int n = 0, nRespCode;; n++)
        {
            writer.writeLine("LIST", true);
            reader.readInto(response);
            nRespCode = response.parseOctal();
            switch (nRespCode)
            {
            case 215:
                return;

            case 480:
                if (n == 1)
                {
                    String message = response.getTail();
                    if (TextUtils.isEmpty(message))
                        message = bundle.lookup("main.message.nntp.480");
                    throw new StorageException(message);
                }
                authenticate();
                break;

            default:
                String message = response.getTail();
                if (TextUtils.isEmpty(message))
                {
                    Object[] args = messageArgs;
                    args[0] = Integer.toString(nRespCode);
                    message = bundleLoader.format(bundle, "main.message.err",
                                                  args);
                }
                throw new StorageException(message);
            }
        }
    }

    /**
     * Sends NEWGROUPS for the given time in milliseconds since the epoch and returns on 231,
     * leaving the listed groups in the reader.
     */
    public void listNewGroups(long lastTime)
        throws IOException
    {
        // The quoted parts of the pattern are literals, so formatting produces the whole command
        // line at once: keyword, yyyyMMdd date, HHmmss time and the GMT marker.
        SimpleDateFormat sdf = new SimpleDateFormat(
                                        "'NEWGROUPS' yyyyMMdd HHmmss 'GMT'",
                                        Locale.US);
        // The time zone is forced to GMT to match the literal suffix; the default zone would shift
        // the sent time.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String command = sdf.format(new Date(lastTime));
        for (int n = 0, nRespCode;; n++)
        {
            writer.writeLine(command, true);
            reader.readInto(response);
            nRespCode = response.parseOctal();
            switch (nRespCode)
            {
            case 231:
                return;

            case 480:
                if (n == 1)
                {
                    String message = response.getTail();
                    if (TextUtils.isEmpty(message))
                        message = bundle.lookup("main.message.nntp.480");
                    throw new StorageException(message);
                }
                authenticate();
                break;

            default:
                String message = response.getTail();
                if (TextUtils.isEmpty(message))
                {
                    Object[] args = messageArgs;
                    args[0] = Integer.toString(nRespCode);
                    message = bundleLoader.format(bundle, "main.message.err",
                                                  args);
                }
                throw new StorageException(message);
            }
        }
    }


    // Sends one command per queued range and records the ranges in results;
    // results.cursor receives the total number of articles requested.
    private int readArticles(RangeMap ranges,
                             int fromIndex, 
                             ResultList results,
                             RangeCommandBatch buffer)
        throws IOException
    {
        // The previous pipelined batch must be fully drained before new range commands are queued.
        assert pendingCount == 0 : pendingCount;
        assert (ranges.getEmptyValue() == -987654321) :
                                       ranges.getEmptyValue();
        // results holds only the ranges of this batch, because it is cleared before filling.
        results.clear();
        // The buffer builds its commands from the ranges starting at fromIndex; pipelineSend may
        // send fewer than it built.
        buffer.fill(ranges, fromIndex);
        int nQueued = pipelineSend(buffer);
        int nQueuedArticles = 0;
        // Only the ranges actually sent are recorded, so results matches the replies the caller
        // will read.
        for (int i = 0; i < nQueued; i++)
        {
            Segment range = buffer.getEntry(i);
            assert (range.getLength() > 0) : range.getLength();
            nQueuedArticles += (int) range.getLength();
            results.add(range);
        }
        // Example: two queued ranges of 100 and 50 articles give a cursor of 150.
        results.cursor = nQueuedArticles;
        return nQueued;
    }

    // state holds one bit per command type whose pipelining is known to work
    private void setState(int state, boolean value)
    {
        // The argument must be a single bit; for example 8 passes because 8 & 7 is 0, while 12
        // fails.
        assert (state != 0) && ((state & (state - 1)) == 0) : state;
        if (value)
            this.state |= state;
        else
            this.state &= ~state;
    }

    /**
     * Tests one command-type bit; pipelineSend uses it to decide whether a batch may hold more
     * than one command.
     */
    private boolean isState(int state)
    {
        assert (state != 0) && ((state & (state - 1)) == 0) : state;
        return ((this.state & state) != 0);
    }

    // Writes as many commands of the batch as fit the limits in one go and
    // returns how many were sent; only one is sent until pipelining succeeded.
    private int pipelineSend(AbstractRecord batch)
        throws IOException
    {
        // Limits of one write: about 1024 bytes of command text including CRLFs, and at most 128
        // lines, the length of lineBuffers.
        final int MAX_BYTES = 1024;
        final int MAX_BUFFERS = 128;

        int nQueued = 0, nBytes = 0, nBatch;
        nBatch = batch.getSize();
        assert nBatch > 0;
        // Until a reply of this type has succeeded, the batch is cut to one command, so an
        // unfamiliar server receives no pipelined commands.
        if ((nBatch > 1) && !isState(batch.getCode()))
            nBatch = 1;
        ByteArray[] lineBuffers = this.lineBuffers;
        while (nQueued < nBatch)
        {
            assert (nQueued < MAX_BUFFERS) : nQueued;
            // Buffers are created on first use and kept for later batches.
            ByteArray buffer = lineBuffers[nQueued];
            if (buffer == null)
            {
                buffer = new ByteArray(64);
                lineBuffers[nQueued] = buffer;
            }
            batch.apply(nQueued, buffer);
            // Each line counts two extra bytes for the CRLF the writer appends.
            nBytes += (buffer.length() + 2);
            // The first command is always sent even if it alone exceeds the byte limit; example
            // with 30-byte lines: 32 lines make 1024 bytes, and the 33rd makes 1056, so it is
            // dropped and 32 are sent.
            if ((nQueued > 0) && (nBytes > MAX_BYTES))
                break;
            // Stops at 128 so the index never passes the end of lineBuffers.
            if (++nQueued >= MAX_BUFFERS)
                break;
        }
        assert nQueued > 0;
        // All queued lines go out in one write, before any reply is read.
        writer.writeLines(lineBuffers, 0, nQueued);
        // Records the batch code and count so each finishX call can check that the replies it
        // reads belong to its own command type.
        this.pendingState = batch.getCode();
        this.pendingCount = nQueued;
        return nQueued;
    }
}
