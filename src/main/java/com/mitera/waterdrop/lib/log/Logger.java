/*
 * Writes debug-only log lines through android.util.Log, each tagged with the level, the current
 * time and the calling file, method and line. The public level methods check Configs.isDebug() and
 * pass the text to buildMessage, which reads the caller from the stack and picks the Log call from
 * the level name. StringBuilders are borrowed from one shared pool and returned in finally blocks.
 * Failures inside logging go to exception, which prints the stack trace with no debug check.
 */
package com.mitera.waterdrop.lib.log;

import android.util.Log;

import com.mitera.waterdrop.config.Configs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.NoSuchElementException;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;
import org.apache.http.impl.cookie.DateUtils;

/**
 * <p/>
 * 日志打印工具类.优化版
 */
public class Logger {

    /**
     * Level names that buildMessage compares by value to choose Log.d, Log.i, Log.e or Log.v; the
     * index each caller uses must stay in step with this order.
     */
    private static String[] TYPE = {"DEBUG", "INFO", "ERROR", "VERBOSE"};

    private static StringBuilderFactory factory = new StringBuilderFactory();
    /**
     * Shared by every thread that logs; up to 10 idle builders are kept, and when none is idle the
     * pool asks the factory for a new one.
     */
    private static ObjectPool<StringBuilder> pool = new StackObjectPool<StringBuilder>(factory, 10);

    /**
     * A call with a single argument resolves to this overload rather than to the varargs form.
     */
    public static void d(Object msg) {
        if (Configs.isDebug()&&msg != null) {
            buildMessage(msg.toString(), TYPE[0]);
        }
    }
    public static void i(Object msg) {
        if (Configs.isDebug()&&msg != null) {
            try {
                buildMessage(msg.toString(), TYPE[1]);
            } catch (Exception e) {
                exception(e);
            }
        }
    }

    /**
     * Joins the parts with no separators and skips nulls, so d("took ", 12, "ms") logs "took
     * 12ms". It holds one pooled builder while buildMessage borrows a second.
     */
    public static void d(Object... msg) {
        if (Configs.isDebug()&&msg != null) {
            StringBuilder mSBuilder = null;
            try {
                mSBuilder = pool.borrowObject();
                for (Object s : msg) {
                    if (s != null) {
                        if (s instanceof String) {
                            mSBuilder.append((String) s);
                        } else {
                            mSBuilder.append(s);
                        }
                    }
                }
                buildMessage(mSBuilder.toString(), TYPE[0]);
            } catch (Exception e) {
                exception(e);
            } finally {
                try {
                    pool.returnObject(mSBuilder);
                } catch (Exception e) {
                    exception(e);
                }
            }
        }
    }

    public static void i(Object... msg) {
        if (Configs.isDebug()&&msg != null) {
            StringBuilder mSBuilder = null;
            try {
                mSBuilder = pool.borrowObject();
                for (Object s : msg) {
                    if (s != null) {
                        if (s instanceof String) {
                            mSBuilder.append((String) s);
                        } else {
                            mSBuilder.append(s);
                        }
                    }
                }
                buildMessage(mSBuilder.toString(), TYPE[1]);
            } catch (Exception e) {
                exception(e);
            } finally {
                try {
                    pool.returnObject(mSBuilder);
                } catch (Exception e) {
                    exception(e);
                }
            }
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (Configs.isDebug()) {
            buildMessage(msg, TYPE[2]);
        }
    }

    public static void e(String msg) {
        if (Configs.isDebug()) {
            buildMessage(msg, TYPE[2]);
        }
    }

    public static void v(String msg) {
        if (Configs.isDebug()) {
            buildMessage(msg, TYPE[3]);
        }
    }
    //打印框架方式的异常
    public static void exception(Throwable e) {
        // Runs even when debug logging is off; the same fixed string is logged before and after
        // the trace so the trace stands apart in the log.
        Log.d(ERROR, "\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013");
        Log.e(ERROR, getStack(e));
        Log.d(ERROR, "\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013\u3013");
    }

    private static final String ERROR = "----WARNING-----EXCEPTION------";

    /**
     * Turns the full printStackTrace output into a string; returns null for a null throwable and
     * falls back to e.toString() if writing fails.
     */
    private static String getStack(Throwable e) {
        String errorStr = null;
        if (e != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(baos);
                e.printStackTrace(ps);
                errorStr = baos.toString();
                baos.close();
                ps.close();
            } catch (Exception ex) {
                errorStr = e.toString();
            }
        }
        return errorStr;
    }

    /**
     * 构建日志消息并输出
     * @param msg
     * @param type
     */
    private static void buildMessage(String msg, String type) {
        // Index 0 is buildMessage and index 1 is the public level method, so index 2 is the code
        // that called Logger; calling buildMessage from any other depth would point at the wrong
        // frame.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        StringBuilder mStringBuilder = null;
        try {
            mStringBuilder = pool.borrowObject();
            //打印标签：[type]
            mStringBuilder.append("[").append(type).append("]");
            /******************************* 输出堆栈文件跟踪 Start *********************************************/
            //当前时间：[16:00:01,227]
            mStringBuilder.append("[").append(DateUtils.formatDate(new Date(), "HH:mm:ss,SSS")).append("]");
            //类名.方法名(行号)：
            mStringBuilder.append(caller.getFileName().replaceAll("\\.java", "")).append(":");
            // With ".java" stripped from the file name, the finished tag reads like
            // "[DEBUG][16:00:01,227]Foo:bar(42) ".
            mStringBuilder.append(caller.getMethodName()).append("(").append(caller.getLineNumber()).append(") ");
            /******************************* 输出堆栈文件跟踪 End   *********************************************/
            if (TYPE[0].equals(type)) {
                // The whole prefix is the Log tag and msg is the text; a type not in TYPE matches
                // no branch and nothing is logged.
                Log.d(mStringBuilder.toString(), msg);
            } else if (TYPE[1].equals(type)) {
                Log.i(mStringBuilder.toString(), msg);
            } else if (TYPE[2].equals(type)) {
                Log.e(mStringBuilder.toString(), msg);
            } else if (TYPE[3].equals(type)) {
                Log.v(mStringBuilder.toString(), msg);
            }
        } catch (NoSuchElementException e) {
            exception(e);
        } catch (IllegalStateException e) {
            exception(e);
        } catch (Exception e) {
            exception(e);
        } finally {
            try {
                // The builder is returned even after a failure; the factory empties it on return,
                // so the next borrower sees no leftover text.
                pool.returnObject(mStringBuilder);
            } catch (Exception e) {
                exception(e);
            }
        }
    }
}
