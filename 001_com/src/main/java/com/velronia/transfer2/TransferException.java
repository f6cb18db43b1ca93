package com.velronia.transfer2;

import com.velronia.errors.AppException;

public class TransferException extends AppException
{
    private static final long serialVersionUID = 1L;
    
    public static final short ERROR_CODE_5001 = 5001;
    public static final short ERROR_CODE_5002 = 5002;
    public static final short ERROR_CODE_5003 = 5003;

    public TransferException(String message)
    {
        super(message);
    }

    public TransferException(String message, int errorCode)
    {
        super(message, errorCode);
    }

}
