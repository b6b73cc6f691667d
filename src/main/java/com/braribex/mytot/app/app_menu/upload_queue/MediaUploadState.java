package com.braribex.mytot.app.app_menu.upload_queue;

/**
 * UPLOAD_COMPLETE and SUCCESS are both shown as successful in the upload queue.
 */
public enum MediaUploadState {
    WAIT,       // Ожидание
    PREPARE,    // Подготовка к загрузке
    UPLOAD,     // Загрузка файла на сервер в процессе
    UPLOAD_COMPLETE, // Загрузка файла завершена
    SUCCESS,    // Файл успешно загружен
    FAIL        // Файл не загружен

}
