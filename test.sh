#!/usr/bin/env bash
# Builds the project and runs its tests, as root on a Debian machine: installs MariaDB when
# missing, starts it, creates the tests' database and user, then runs Maven.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mysqladmin ping >/dev/null 2>&1 || service mariadb start
mysql -e "CREATE DATABASE IF NOT EXISTS ddstest;
  CREATE USER IF NOT EXISTS 'dds'@'localhost' IDENTIFIED BY 'dds';
  GRANT ALL PRIVILEGES ON ddstest.* TO 'dds'@'localhost';"
mvn -B verify
